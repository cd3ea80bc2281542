/*
 * Drives the tracking plugin through PageBridge and reads what it printed from Robolectric's log
 * under the "TrackingIO" tag. The first test sets an Android ID, turns logging on and initialises.
 * It then checks the logged event and payment and the device id answer. The second test checks
 * wrong argument counts and event text that is not JSON.
 */
package com.reyun.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.ralvetro.hudong.PageBridge;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReYunCordovaTest {

    private final PageBridge bridge = new PageBridge();

    private String trackingLog() {
        return ShadowLog.getLogsForTag("TrackingIO").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void pageTracksEventsAndPaymentsAndReadsDeviceId() throws Exception {
        // The value that getDeviceId is expected to answer with at the end.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertTrue(bridge.exec("ReYunCordova", "setPrintLog", "[\"true\"]").returned);
        assertTrue(bridge.exec("ReYunCordova", "initWithappKeyAndChannelId", "[\"app-key\",\"ch-7\"]").returned);
        // init runs on Cordova's thread pool
        for (int i = 0; i < 200 && TrackingIO.getDeviceId().isEmpty(); i++) {
            // Polls up to 200 times at 10 ms, about 2 s in all, until a device id is set.
            Thread.sleep(10);
        }

        bridge.exec("ReYunCordova", "setEvent", "[\"buy\",\"{\\\"movie\\\":\\\"m9\\\",\\\"seats\\\":2}\"]");
        bridge.exec("ReYunCordova", "setryzf", "[\"tx-1\",\"wxpay\",\"CNY\",39.5]");
        String log = trackingLog();
        // Checked in pieces because the event's fields may appear in either order.
        assertTrue(log, log.contains("setEvent [buy, {") && log.contains("movie=m9") && log.contains("seats=2"));
        assertTrue(log, log.contains("setPayment [tx-1, wxpay, CNY, 39.5]"));

        PageBridge.Callback callback = bridge.exec("ReYunCordova", "getDeviceId", "[]");
        PluginResult result = callback.results.get(0);
        // The message is JSON, so the string comes back inside quotes.
        assertEquals("\"a1b2c3\"", result.getMessage());
        assertTrue(result.getKeepCallback());
    }

    @Test
    public void wrongArgumentCountIsRefusedAndBadEventJsonThrows() throws Exception {
        assertFalse(bridge.exec("ReYunCordova", "setEvent", "[\"buy\"]").returned);
        assertFalse(bridge.exec("ReYunCordova", "getDeviceId", "[\"extra\"]").returned);
        try {
            bridge.exec("ReYunCordova", "setEvent", "[\"buy\",\"not json\"]");
            // An AssertionError is not a JSONException, so it escapes the catch and fails the
            // test.
            throw new AssertionError("setEvent took text that is not JSON");
        } catch (JSONException expected) {
            assertEquals("", trackingLog());
        }
    }
}
