/*
 * Shows one page in a WebView with JavaScript and DOM storage on; the address comes from the "url"
 * extra, as Config.openOrderList passes it.
 */
package movie.coolsoft.com.manmlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import movie.coolsoft.com.manmlib.utils.ResourceUtils;

/**
 * 购票、支付等页面: shows the url it is given; links open in it.
 */
public class WebViewActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the view are looked up by name in the host app's package; getIdentifier
        // gives 0 when the name is missing.
        setContentView(ResourceUtils.getResourceId(this, "activity_web_view", "layout"));
        webView = findViewById(ResourceUtils.getResourceId(this, "wv_web_view_activity", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links in this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Back steps through the page history and closes the activity only when no history is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
