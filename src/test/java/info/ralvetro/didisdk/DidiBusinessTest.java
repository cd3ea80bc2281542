/*
 * Calls one plugin through PageBridge and checks what it answers and which activities it starts.
 * Started intents are taken in order from Robolectric's record for the bridge activity. A page
 * intent is opened in DIOpenPageActivity to read the text it shows.
 */
package info.ralvetro.didisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvetro.hudong.PageBridge;
import com.sdu.didi.openapi.DIOpenPageActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DidiBusinessTest {

    private final PageBridge bridge = new PageBridge();

    private Intent nextStarted() {
        // Gives the oldest start not yet taken, or null when there is none, so each call uses up
        // one intent.
        return shadowOf(bridge.activity).getNextStartedActivity();
    }

    private String shownPage(Intent intent) {
        Activity page = Robolectric.buildActivity(DIOpenPageActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The page is expected to show its text as the first child of the content view.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private static JSONObject answer(PageBridge.Callback callback) throws Exception {
        // getStatus gives an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), callback.results.get(0).getStatus());
        return new JSONObject(callback.results.get(0).getMessage());
    }

    @Test
    public void pageOpensWithItsParams() throws Exception {
        bridge.exec("DidiBusiness", "registDidiSdk", "[{\"appKey\":\"key-1\",\"secret\":\"s-1\"}]");
        PageBridge.Callback callback = bridge.exec("DidiBusiness", "showDidiPage", "[{\"params\":\"{\\\"fromlat\\\":\\\"39.9\\\",\\\"toname\\\":\\\"cinema\\\"}\"}]");

        assertTrue(callback.returned);
        // Exactly one result, and it is OK.
        assertEquals(List.of(PluginResult.Status.OK.ordinal()), callback.results.stream().map(PluginResult::getStatus).toList());

        String page = shownPage(nextStarted());
        assertTrue(page, page.startsWith("main\n") && page.contains("fromlat=39.9") && page.contains("toname=cinema"));
    }

    @Test
    public void orderListBeforeSignInOpensLoginAndTicketsFollowSignIn() throws Exception {
        String ticket = "[{\"callType\":\"async\",\"ticketType\":\"single\"}]";
        // "4005" is the answer before the login page has been opened in this test.
        assertEquals("4005", answer(bridge.exec("DidiBusiness", "getTicket", ticket)).getString("errno"));

        assertEquals("4005", answer(bridge.exec("DidiBusiness", "openWebPage", "[{\"pageName\":\"orderList\"}]")).getString("errno"));
        String login = shownPage(nextStarted());
        assertTrue(login, login.startsWith("login\n") && login.contains("cardbind=true") && login.contains("autoclose=true"));

        JSONObject single = answer(bridge.exec("DidiBusiness", "getTicket", ticket));
        // The ticket is 36 hex digits and dashes, the length of a UUID's text form. "single" comes
        // back as "SINGLE" and "long" as "LONGTIME".
        assertTrue(single.toString(), single.getString("ticket").matches("[0-9a-f-]{36}") && single.getString("ticketType").equals("SINGLE"));
        JSONObject lasting = answer(bridge.exec("DidiBusiness", "getTicket", "[{\"callType\":\"sync\",\"ticketType\":\"long\"}]"));
        assertEquals("LONGTIME", lasting.getString("ticketType"));

        // openWebPage without a pageName answers errno "0".
        assertEquals("0", answer(bridge.exec("DidiBusiness", "openWebPage", "[{}]")).getString("errno"));
    }

    @Test
    public void callPhoneDialsAndApiCallWithoutCallTypeAnswersError() throws Exception {
        bridge.exec("DidiBusiness", "callPhone", "[{\"phone\":\"4000000000\"}]");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        PageBridge.Callback callback = bridge.exec("DidiBusiness", "callOpenApi", "[{\"apiName\":\"getOrder\"}]");
        // Without callType the call fails at once: an ERROR result, no activity started and
        // nothing logged under that tag.
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.results.get(0).getStatus());
        assertNull(nextStarted());
        assertTrue(ShadowLog.getLogsForTag("DIOpenSDK").isEmpty());
    }
}
