/*
 * Robolectric tests that open the ticket pages the way the web page does, through PageBridge calls
 * to PFOpenApiPlugin, and then play the WebView's part by hand. Robolectric's WebView only records
 * loadUrl and reports no page events, so each test fires onPageStarted itself. It then calls the
 * page's JavaScript helper, WebViewClient and WebChromeClient directly, and reads the activity's
 * shadow to see what was started or loaded. Env.userInfo, Config's logon state and the
 * "ticket_shared" preferences carry over between calls within a test. Answers posted to the main
 * thread show up only after the main looper is idled.
 */
package movie.coolsoft.com.manmlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralvetro.hudong.PageBridge;

import java.util.Set;

import movie.coolsoft.com.manmlib.Config;
import movie.coolsoft.com.manmlib.StandInBackend;
import movie.coolsoft.com.manmlib.env.Env;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ticket pages as the page opens them through PFOpenApiPlugin and as their WebView calls back. */
@RunWith(RobolectricTestRunner.class)
public class TicketPagesTest {

    /**
     * The exact start of every URL the tests expect, so it must match the site the activities
     * load.
     */
    private static final String SITE = "https://h5.ticketsite.example/movieapp/";
    /**
     * Appears as the last path part of the loaded URLs and as the second field of setChannel's
     * answer.
     */
    private static final String PARTNER = "YOUR_PARTNER_ID";

    private final PageBridge bridge = new PageBridge();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity takes the intent off the queue, so a second call gives the next one,
     * or null when nothing more was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs the plugin call, builds BeforePartActivity from the intent it started, and announces
     * the start of the URL it loaded. The helper's answers depend on the page that was last
     * started (see pagesOffTheSecureSiteGetNoUserLoginOrLocation), so this step comes before any
     * helper call.
     */
    private BeforePartActivity openTicketPage(String uid, String phone) throws Exception {
        // The argument array is built by joining strings, so uid and phone must not contain
        // quotes.
        bridge.exec("PFOpenApiPlugin", "showPiaoFerPage", "[\"" + uid + "\",\"" + phone + "\"]");
        BeforePartActivity activity = Robolectric.buildActivity(BeforePartActivity.class, nextStarted()).setup().get();
        started(activity, shadowOf(activity.webView).getLastLoadedUrl());
        return activity;
    }

    /** The page starts loading, as the WebView tells its client. */
    private static void started(BeforePartActivity activity, String url) {
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, url, null);
    }

    private static BeforePartActivity.JsHelper page(BeforePartActivity activity) {
        // The cast relies on the activity registering its JsHelper under the name
        // "BeforeActivityHelper"; any other object there makes it throw.
        return (BeforePartActivity.JsHelper) shadowOf(activity.webView).getJavascriptInterface("BeforeActivityHelper");
    }

    @Test
    public void ticketPageOpensForUserAndAnswersItsBridge() throws Exception {
        // Location is set before the page opens, and setChannel ends with it: here
        // "0,PARTNER,u7,13800000000,116.3,39.9".
        bridge.exec("PFOpenApiPlugin", "setLongtitudeAndLatitude", "[\"116.3\",\"39.9\"]");
        BeforePartActivity activity = openTicketPage("u7", "13800000000");

        assertEquals(SITE + "user/thirdloginredirect/u7/" + PARTNER, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("0," + PARTNER + ",u7,13800000000,116.3,39.9", page(activity).setChannel());
        assertEquals("u7", page(activity).getUidForH5());
    }

    @Test
    public void ticketPageWithoutPhoneAnswersErrorAndOpensNothing() throws Exception {
        // Only the uid is passed, with no phone, so the first result is ERROR and no activity is
        // started.
        PageBridge.Callback callback = bridge.exec("PFOpenApiPlugin", "showPiaoFerPage", "[\"u7\"]");

        // PluginResult.getStatus returns an int, hence the comparison with the enum's ordinal.
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.results.get(0).getStatus());
        assertNull(nextStarted());
    }

    @Test
    public void orderListOpensUsersOrders() throws Exception {
        bridge.exec("PFOpenApiPlugin", "checkPiaoFerOrderList", "[\"u7\"]");

        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity orders = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(SITE + "user/orderlist/u7/" + PARTNER, shadowOf(orders.webView).getLastLoadedUrl());
    }

    @Test
    public void loginKeepsUserAndExitSwapsInTemporaryUser() throws Exception {
        BeforePartActivity activity = openTicketPage("u7", "13800000000");

        // A login with an empty phone still switches the uid; only the second login's phone is
        // checked in the kept list.
        page(activity).PiaoFerLoginSucess("u6", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u6", Env.userInfo.uid);

        page(activity).PiaoFerLoginSucess("u8", "13900000000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u8", Env.userInfo.uid);
        assertTrue(Config.isLogon());
        assertTrue(keptPhones().contains("13900000000"));

        // Exit asks the backend for a temporary user. The loop polls for up to 200 × 25 ms = 5 s,
        // idling the main looper each turn so that the answer posted back is handled.
        // try-with-resources closes the backend afterwards.
        try (StandInBackend backend = new StandInBackend()) {
            backend.answer = StandInBackend.signed("{\"uid\":\"tmp1\",\"istmpuser\":\"1\"}");
            page(activity).PiaoFerExit();
            for (int i = 0; i < 200 && !"tmp1".equals(Env.userInfo.uid); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // After exit the temporary uid replaces u8, the logon flag is cleared and the phone is
        // dropped from the kept set.
        assertEquals("tmp1", Env.userInfo.uid);
        assertFalse(Config.isLogon());
        assertFalse(keptPhones().contains("13900000000"));
    }

    @Test
    public void pagesOffTheSecureSiteGetNoUserLoginOrLocation() throws Exception {
        BeforePartActivity activity = openTicketPage("u7", "13800000000");
        Env.userInfo.uid = "u7";
        // An array, because the lambdas may only capture effectively final locals but still need
        // to record each answer.
        boolean[] granted = new boolean[2];
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // The callback is GeolocationPermissions.Callback.invoke(origin, allow, retain). Only the
        // ticket site's origin is allowed here.
        chrome.onGeolocationPermissionsShowPrompt("https://h5.ticketsite.example/", (origin, allow, retain) -> granted[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> granted[1] = allow);
        assertTrue(granted[0]);
        assertFalse(granted[1]);

        // The ticket site over plain http is refused just like another host. On both, setChannel
        // and getUidForH5 give empty strings and the login is ignored.
        for (String url : new String[]{"http://h5.ticketsite.example/movieapp/", "https://other.example/"}) {
            started(activity, url);
            assertEquals("", page(activity).setChannel());
            assertEquals("", page(activity).getUidForH5());
            page(activity).PiaoFerLoginSucess("u9", "13900000000");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("u7", Env.userInfo.uid);
        }
    }

    private Set<String> keptPhones() {
        // Mode 0 is MODE_PRIVATE; an empty set comes back when "phones_5" was never written.
        return app.getSharedPreferences("ticket_shared", 0).getStringSet("phones_5", Set.of());
    }

    @Test
    public void pageLinksErrorsAndLeaving() throws Exception {
        BeforePartActivity activity = openTicketPage("u7", "13800000000");
        WebView webView = activity.webView;

        String pay = SITE + "paydetail/?orderid=42";
        // A payment-detail link is taken over (true) and opened in a new activity, which gets the
        // URL as the "url" extra.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, pay));
        assertEquals(pay, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // A tel: link becomes an ACTION_DIAL intent carrying the same URI, rather than a page
        // load.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; on this error the activity loads the bundled
        // error page in place of the site.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", SITE);
        assertEquals("file:///android_asset/error.html", shadowOf(webView).getLastLoadedUrl());

        // The activity only finishes once the posted work has run, so the looper is idled before
        // the check.
        page(activity).goBackToAPP();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
