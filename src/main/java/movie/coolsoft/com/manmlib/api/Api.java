/*
 * Turns an API code and its arguments into a URL and a request body through URLManager, then hands
 * both to an ApiTask. Codes of version 1 to 3 use the versioned request type and all others use
 * the legacy type.
 */
package movie.coolsoft.com.manmlib.api;

import android.content.Context;
import android.os.Handler;

import movie.coolsoft.com.manmlib.net.NetUtils;

public class Api {

    static {
        // Creating an instance forces URLManager's class initialization before any request is
        // built.
        new URLManager();
    }

    public static String signKey = "YOUR_SIGN_KEY";

    public static void request(Context context, int apiCode, Handler h, Object... params) {
        String url = URLManager.buildUrl(apiCode, params);
        String postParams = URLManager.buildParams(apiCode, params);

        if (URLManager.getApiVersion(apiCode) != 1 && URLManager.getApiVersion(apiCode) != 2 && URLManager.getApiVersion(apiCode) != 3) {
            new ApiTask().execute(NetUtils.REQUEST_TYPE_LEGACY, context, apiCode, h, url, postParams);
        } else {
            new ApiTask().execute(NetUtils.REQUEST_TYPE_VERSIONED, context, apiCode, h, url, postParams, false, false);
        }
    }


}
