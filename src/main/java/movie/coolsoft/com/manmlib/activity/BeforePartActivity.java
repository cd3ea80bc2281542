/*
 * Hosts the ticket web app in a WebView and bridges its JavaScript to native login, user and
 * location state. With no uid it opens the channel's home page; with a uid it opens a redirect
 * that links that uid to a login. LoginWebViewClient records each URL, sends purchase and
 * payment-detail pages to WebViewActivity and sends tel: links to the dialer. JsHelper methods run
 * on a WebView background thread, so they only post Messages, and the handler applies them on the
 * main thread to Env, Config, SafeUtils and TicketSharedUtils. Results from WebViewActivity either
 * refresh the page or close this screen.
 */
package movie.coolsoft.com.manmlib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import movie.coolsoft.com.manmlib.Config;
import movie.coolsoft.com.manmlib.env.Env;
import movie.coolsoft.com.manmlib.listener.PiaoFerLocationListener;
import movie.coolsoft.com.manmlib.models.UserInfo;
import movie.coolsoft.com.manmlib.utils.ChannelUtil;
import movie.coolsoft.com.manmlib.utils.ResourceUtils;
import movie.coolsoft.com.manmlib.utils.SafeUtils;
import movie.coolsoft.com.manmlib.utils.TicketSharedUtils;

public class BeforePartActivity extends Activity {

    /**
     * 标记登录状态，默认为0.1表示登陆，0表示没有登录
     */
    int loginState = 0;
    WebView webView;
    /**
     * Set only in shouldOverrideUrlLoading, so it holds the last link the page followed, not the
     * first load, and is null until then; handler case 8 reads it.
     */
    String currentUrl;
    /** The page now loading or shown, as onPageStarted gives it. */
    volatile String pageUrl;
    /**
     * Defaults that handler case 8 replaces before passing them to the page's thirdGetLoction.
     */
    String longitude = "116.4844483137";
    String latitude = "39.9071109356";
    String city = "北京";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Config.getInstance();
        Config.needDeleteActivityList.add(BeforePartActivity.this);

        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Layout and view are looked up by name through ResourceUtils, so resources with exactly
        // these names must exist in the app that packages this code.
        setContentView(ResourceUtils.getResourceId(this, "activity_before_part_view", "layout"));
        webView = findViewById(ResourceUtils.getResourceId(this, "before_part_web_view", "id"));
        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // One private directory serves as both the web database path and the geolocation database
        // path set below.
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE)
                .getPath();
        webView.getSettings().setDatabasePath(databasePath);

        //缓存
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                .getPath());
        // 1024 * 1024 * 10 gives a 10 MiB cap.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);


        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);

        webView.getSettings().setGeolocationDatabasePath(databasePath);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new LoginWebViewChromeClient());
        // The page reaches JsHelper as window.BeforeActivityHelper.
        webView.addJavascriptInterface(new JsHelper(), "BeforeActivityHelper");

        // Missing or empty extras become "", so the isEmpty checks and String.format below never
        // see null.
        uid = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(uid)) {
            uid = "";
        }
        partnerId = getIntent().getStringExtra("partnerId");
        if (TextUtils.isEmpty(partnerId)) {
            partnerId = "";
        } else {
            // A non-empty partnerId overrides the global platform and channel, so the home URL and
            // setChannel both report it.
            Env.platform = partnerId;
            ChannelUtil.channel = partnerId;
        }

        // With no uid the home page opens tagged with Env.platform; with a uid the redirect path
        // ends in uid and partnerId, e.g. uid "42" and partnerId "p1" give /42/p1, or /42/ when
        // partnerId is empty.
        if (webView != null) {
            if (TextUtils.isEmpty(uid)) {
                String url = String.format("https://h5.ticketsite.example/movieapp/?channel=%s", Env.platform );
                webView.loadUrl(url);

            } else {
                // 通过uid关联登录
                String url = String.format("https://h5.ticketsite.example/movieapp/user/thirdloginredirect/%s/%s", uid, partnerId);
                webView.loadUrl(url);
            }
        }

        // Only handler case 7 sets this to 1.
        loginState = 0;

    }

    /** Only the ticket site's own pages, over https, get location, the user and login. */
    static boolean isTicketSite(String url) {
        // A null URL parses as "", which has no scheme, so the result is false; scheme and host
        // must match exactly, so a plain http page or another host returns false.
        Uri uri = Uri.parse(url == null ? "" : url);
        return "https".equals(uri.getScheme()) && "h5.ticketsite.example".equals(uri.getHost());
    }

    private String uid;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    class LoginWebViewChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants geolocation only to origins that isTicketSite accepts; the false means the
            // choice is not retained, so the next request asks again.
            callback.invoke(origin, isTicketSite(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    }

    private String partnerId;

    class LoginWebViewClient extends WebViewClient {

        /**
         * The outer activity, whose fields the callbacks below write.
         */
        private BeforePartActivity activity;


        LoginWebViewClient() {
            super();
            this.activity = BeforePartActivity.this;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Set when loading starts, so the JsHelper checks see the new page before its scripts
            // run.
            activity.pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stored even for URLs that are then handed to another activity.
            activity.currentUrl = url;

            try {
                // Purchase and payment-detail pages on either host open in WebViewActivity with
                // request code 1, which onActivityResult checks; returning true keeps this WebView
                // on its current page.
                if (url.startsWith("https://h5.ticketsite.example/movieapp/daigou") ||
                        url.startsWith("https://dev.ticketsite.example/movieapp/daigou")
                        || url.startsWith("https://dev.ticketsite.example/movieapp/paydetail/?orderid")
                        || url.startsWith("https://h5.ticketsite.example/movieapp/paydetail/?orderid")
                        ) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivityForResult(intent, 1);
                    return true;
                }
                // Opens the dialer with the number filled in instead of loading the link.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                // Any exception, such as no activity handling the intent, is printed and falls
                // through to false, so the WebView loads the URL itself.
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Any load error swaps in the bundled error page; that file: URL fails isTicketSite,
            // so the guarded JsHelper calls refuse it.
            view.loadUrl("file:///android_asset/error.html");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result reloads first. Only request 1 is checked further: result 2 posts message 3
        // so the page runs refreshData, and result 5 closes this screen. Any other result only
        // reloads.
        webView.reload();
        if (requestCode == 1) {
            if (resultCode == 2) {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
            } else if (resultCode == 5) {
                finish();
            }
        }
    }

    /**
     * Created during activity construction on the main thread with no Looper given, so messages
     * run in posting order on the main thread, where WebView and UI calls are allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (null != webView) {
                        webView.loadUrl("javascript:refreshData()");
                    }

                    break;

                case 5: // appLogin

                    // msg.obj is "uid,phone". Limit -1 keeps trailing empty fields, so "42,"
                    // yields ["42", ""] and Info[1] exists; the phone is saved below only when it
                    // is non-empty.
                    String Info[] = ((String) msg.obj).split(",", -1);
                    UserInfo user = new UserInfo();
                    user.uid = Info[0];
                    user.userStatus = "3";
                    user.phone = Info[1];
                    user.token = "";
                    user.istmpuser = "0";
                    Env.userInfo = user;
                    SafeUtils.saveUserInfo(user);
                    Config.isLogon();
                    if (!TextUtils.isEmpty(user.phone)) {

                        TicketSharedUtils.savePhone(5, user.phone);
                    }
                    break;
                case 6:
                    // Logout clears the saved user and asks Config for a temporary user.
                    // Env.userInfo is read after that call, so the phone removed is the one on
                    // whatever user that call leaves there.
                    SafeUtils.clearUserInfo();
                    Config.getInstance().getTempUserInfo();
                    TicketSharedUtils.removePhone(5, Env.userInfo.phone);
                    Env.debug = false;
                    break;
                case 4:

                    finish();
                    break;
                case 7:


                    // Unlike case 5, this user comes from the uid plus Config.thirdPhone and is
                    // not saved through SafeUtils; it also sets loginState to 1, which setChannel
                    // reports.
                    String uid = (String) msg.obj;
                    UserInfo userInfo = new UserInfo();
                    userInfo.uid = uid;
                    userInfo.phone = Config.getInstance().thirdPhone;
                    userInfo.token = "";
                    userInfo.istmpuser = "0";
                    userInfo.userStatus = "3";
                    Env.userInfo = userInfo;
                    Config.isLogon();
                    loginState = 1;
                    break;
                case 8:
                    // Expects "longitude,latitude,city" with at least three fields. Each value is
                    // placed inside single quotes in the script passed to the page's
                    // thirdGetLoction.
                    if (!TextUtils.isEmpty(((String) msg.obj))) {
                        String[] results = ((String) msg.obj).split(",");

                        longitude = results[0];
                        latitude = results[1];
                        city = results[2];

                        if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("https://h5.ticketsite.example/movieapp/?channel")) {

                            webView.loadUrl("javascript:thirdGetLoction('" + longitude + "', '" + latitude + "','" + city + "')");
                        } else if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("https://h5.ticketsite.example/movieapp/cinamertab")) {
                            webView.loadUrl("javascript:thirdGetLoction('" + longitude + "', '" + latitude + "','" + city + "')");
                        } else if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("https://h5.ticketsite.example/movieapp/cinamermovie")) {
                            webView.loadUrl("javascript:thirdGetLoction('" + longitude + "', '" + latitude + "','" + city + "')");
                        } else {
                            webView.loadUrl("javascript:thirdGetLoction('" + longitude + "', '" + latitude + "','" + city + "')");
                        }
                    }
                    break;
                case 9:
                    // Only asks the listener to refresh; the callback ignores its result, and this
                    // case sends nothing to the page.
                    if (null != Config.piaoFerLocationListener) {
                        Config.piaoFerLocationListener.updateLocation(new PiaoFerLocationListener.UpdateCallBack() {
                            @Override
                            public void resetLocation(boolean ret) {
                            }
                        });
                    }

                    break;

            }
        }
    };

    class JsHelper {

        @JavascriptInterface
        public void goBackToAPP() {
            // No page check here, unlike the login calls; the screen closes through handler case
            // 4.
            Message msg = handler.obtainMessage();
            msg.what = 4;
            handler.sendMessage(msg);
        }



        // 客户端的状态 0 未登陆 1 已登陆
        // 渠道
        // 第三方的uid
        // 第三方的手机
        // longitude
        // lattue
        @JavascriptInterface
        public String setChannel() {
            // Returns six comma-joined fields: loginState, platform, thirdUid, thirdPhone,
            // longtitude and latitude, e.g. "1,p1,42,...". The coordinates come from Config, not
            // from the activity fields that case 8 updates, and StringBuffer writes a null String
            // as the text "null".
            if (!isTicketSite(pageUrl)) {
                return "";
            }
            // 返回渠道信息 渠道
            StringBuffer sb = new StringBuffer();
            sb.append(loginState).append(",").append(Env.platform).append(",").append(Config.getInstance().thirdUid).append(",").append(Config.getInstance().thirdPhone).append
                    (",").append(Config.getInstance().longtitude).append(",").append(Config.getInstance().latitude);
            return sb.toString();
        }

        @JavascriptInterface
        public void PiaoFerLoginSucess(String uid, String phone) {
            if (!isTicketSite(pageUrl)) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = 5;
            // Both values are packed into one string for handler case 5, which splits them again.
            msg.obj = uid + "," + phone;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void PiaoFerExit() {
            if (!isTicketSite(pageUrl)) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = 6;
            handler.sendMessage(msg);
        }


        @JavascriptInterface
        public void thirdRelevancyLogin(String uid) {
            if (!isTicketSite(pageUrl)) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = 7;
            msg.obj = uid;
            handler.sendMessage(msg);
        }


        // 只有uid和partnerId都存在时才返回uid
        @JavascriptInterface
        public String getUidForH5() {
            // uid and partnerId are the outer fields from the intent; the uid is returned only
            // when both are non-empty and the current page passes isTicketSite.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(partnerId) && isTicketSite(pageUrl)) {
                return uid;
            }
            return "";
        }


        // H5 主动获取定位
        @JavascriptInterface
        public void requestLocation() {
            // No page check; handler case 9 asks the location listener to update.
            Message msg = handler.obtainMessage();
            msg.what = 9;
            handler.sendMessage(msg);
        }


    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the screen only when there is no earlier
        // page.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

}
