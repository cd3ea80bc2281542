/*
 * Shows as text the two extras that DIOpenSDK.open sets: the page name and the params map.
 */
package com.sdu.didi.openapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the ride-hailing service's pages (see DIOpenSDK): a plain screen that shows the
 * page name and its params.
 */
public class DIOpenPageActivity extends Activity {

    static final String EXTRA_PAGE = "page";
    static final String EXTRA_PARAMS = "params";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_PAGE) + "\n" + getIntent().getSerializableExtra(EXTRA_PARAMS));
        setContentView(text);
    }
}
