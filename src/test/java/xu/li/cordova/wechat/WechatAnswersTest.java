/*
 * Robolectric tests that deliver WeChat's answers to the app's entry activities just as the WeChat
 * app would. setUp installs a fake com.tencent.mm package, signed with the certificate read from
 * the SDK by reflection and carrying the metadata the SDK reads, so the SDK treats it as the real
 * app. Each test starts a Wechat plugin action through PageBridge if it needs one. It then sends a
 * BaseResp through the SDK's MMessageActV2 from a context that poses as WeChat, and builds the
 * entry activity from the intent this starts. The static wxAPI and currentCallbackContext are
 * shared by every test, so they are reset first.
 */
package xu.li.cordova.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.ralvetro.hudong.MainActivity;
import com.ralvetro.hudong.PageBridge;
import com.ralvetro.hudong.wxapi.WXEntryActivity;
import com.ralvetro.hudong.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** WeChat's answers reach the page through the entry activities, as the WeChat app sends them. */
@RunWith(RobolectricTestRunner.class)
public class WechatAnswersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PageBridge bridge;

    @Before
    public void setUp() throws Exception {
        // A new process: nothing of an earlier test's WeChat API or pending request is left.
        Wechat.wxAPI = null;
        Wechat.currentCallbackContext = null;
        // WeChat as the device has it installed: signed with the certificate the SDK checks for,
        // declaring the SDK version it speaks and the screen that takes payments.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // Build here is the SDK's com.tencent.mm.opensdk.constants.Build, not android.os.Build, so
        // this is the SDK's own version number.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(wechat);
        bridge = new PageBridge();
    }

    /** WeChat hands its answer to the app's entry activity, built with the SDK's own channel. */
    private <T extends Activity> T answer(Class<T> entry, BaseResp resp) {
        // toBundle writes the answer's fields. The token marks the bundle as a WeChat message.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // The sender is whatever package the context reports, so this wrapper makes the answer
        // appear to come from WeChat while still starting activities through the app.
        Context wechatApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send returns whether it could start the entry activity.
        assertTrue(MMessageActV2.send(wechatApp, args));
        return Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loginCodeReachesThePage() throws Exception {
        // The first result is NO_RESULT, which keeps the callback open for WeChat's later answer.
        PageBridge.Callback callback = bridge.exec("Wechat", "sendAuthRequest", "[\"snsapi_userinfo\",\"st-1\"]");
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), callback.results.get(0).getStatus());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-123";
        resp.state = "st-1";
        WXEntryActivity entry = answer(WXEntryActivity.class, resp);

        // The second result carries the login code and the state from the request as a JSON
        // object.
        PluginResult result = callback.results.get(1);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject login = new JSONObject(result.getMessage());
        assertEquals("code-123", login.getString("code"));
        assertEquals("st-1", login.getString("state"));
        // The entry activity finishes itself once it has handed the answer on.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelledPaymentReachesThePageAsCancelError() throws Exception {
        PageBridge.Callback callback = bridge.exec("Wechat", "sendPaymentRequest",
                "[{\"partnerid\":\"p1\",\"prepayid\":\"wx-prepay\",\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"sign\":\"s\"}]");

        PayResp resp = new PayResp();
        // A user cancel becomes an ERROR whose message is the plugin's cancel text as a JSON
        // string.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXPayEntryActivity.class, resp);

        PluginResult result = callback.results.get(1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(JSONObject.quote(Wechat.ERROR_WECHAT_RESPONSE_USER_CANCEL), result.getMessage());
    }

    @Test
    public void answerWithNothingPendingStartsTheApp() throws Exception {
        // The plugin is created without any pending request, so the entry activity starts the
        // app's main screen in place of answering a callback.
        bridge.plugin("Wechat");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        answer(WXEntryActivity.class, resp);

        Intent started = shadowOf(app).getNextStartedActivity();
        // Resolved through the package manager, so the check holds whether the intent names the
        // class or only asks for the app's launch screen.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }
}
