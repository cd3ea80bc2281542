package info.ralvetro.didisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvetro.hudong.PageBridge;
import com.sdu.didi.openapi.DIOpenPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DidiBusinessTest {

    private final PageBridge bridge = new PageBridge();

    private Intent nextStarted() {
        return shadowOf(bridge.activity).getNextStartedActivity();
    }

    private String shownPage(Intent intent) {
        Activity page = Robolectric.buildActivity(DIOpenPageActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private String sdkLog() {
        return ShadowLog.getLogsForTag("DIOpenSDK").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void pageOpensWithItsParams() throws Exception {
        bridge.exec("DidiBusiness", "registDidiSdk", "[{\"appKey\":\"key-1\",\"secret\":\"s-1\"}]");
        bridge.exec("DidiBusiness", "showDidiPage", "[{\"params\":\"{\\\"fromlat\\\":\\\"39.9\\\",\\\"toname\\\":\\\"cinema\\\"}\"}]");

        String page = shownPage(nextStarted());
        assertTrue(page, page.startsWith("main\n") && page.contains("fromlat=39.9") && page.contains("toname=cinema"));
    }

    @Test
    public void orderListBeforeSignInOpensLoginAndTicketsFollowSignIn() throws Exception {
        String ticket = "[{\"callType\":\"async\",\"ticketType\":\"single\"}]";
        bridge.exec("DidiBusiness", "getTicket", ticket);
        assertTrue(sdkLog(), sdkLog().contains("getTicket {errno=4005}"));

        bridge.exec("DidiBusiness", "openWebPage", "[{\"pageName\":\"orderList\"}]");
        String login = shownPage(nextStarted());
        assertTrue(login, login.startsWith("login\n") && login.contains("cardbind=true") && login.contains("autoclose=true"));

        bridge.exec("DidiBusiness", "getTicket", ticket);
        assertTrue(sdkLog(), sdkLog().matches("(?s).*getTicket \\{.*ticket=[0-9a-f-]{36}.*"));
        assertTrue(sdkLog(), sdkLog().contains("ticketType=SINGLE"));
    }

    @Test
    public void callPhoneDialsAndApiCallWithoutCallTypeOpensNothing() throws Exception {
        bridge.exec("DidiBusiness", "callPhone", "[{\"phone\":\"4000000000\"}]");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        assertFalse(bridge.exec("DidiBusiness", "callOpenApi", "[{\"apiName\":\"getOrder\"}]").returned);
        assertNull(nextStarted());
        assertEquals("", sdkLog());
    }
}
