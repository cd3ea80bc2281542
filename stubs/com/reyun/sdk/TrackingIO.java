/*
 * Keeps the init values in static fields, and every setter only funnels into log, which checks
 * context on each call; so exitSdk silences logging while appKey and channelId keep their last
 * values.
 */
package com.reyun.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.reyun.common.TrackingIOConst;

import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the TrackingIO SDK of an analytics service, which no registry serves. It sends
 * nothing anywhere: between initWithKeyAndChannelId and exitSdk each call writes one log line
 * (tag TrackingIO) with its name and values when TrackingIOConst.DebugMode is on; calls outside
 * that session are dropped.
 */
public class TrackingIO {

    private static final String TAG = "TrackingIO";

    private static volatile Context context;
    private static volatile String appKey;
    private static volatile String channelId;

    public static void initWithKeyAndChannelId(Context ctx, String key, String channel) {
        appKey = key;
        channelId = channel;
        context = ctx;
    }

    public static void exitSdk() {
        context = null;
    }

    public static void setRegisterWithAccountID(String accountId) {
        log("setRegisterWithAccountID", accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        log("setLoginSuccessBusiness", accountId);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        log("setPaymentStart", transactionId, paymentType, currencyType, currencyAmount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        log("setPayment", transactionId, paymentType, currencyType, currencyAmount);
    }

    public static void setEvent(String eventName, Map<String, Object> extra) {
        log("setEvent", eventName, extra);
    }

    public static void setProfile(Map<String, Object> profile) {
        log("setProfile", profile);
    }

    /** The device's Android ID; before init, an empty string. */
    public static String getDeviceId() {
        Context ctx = context;
        return ctx == null ? "" : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static void log(String call, Object... values) {
        if (context != null && TrackingIOConst.DebugMode) {
            Log.d(TAG, call + " " + Arrays.toString(values) + " (app " + appKey + ", channel " + channelId + ")");
        }
    }
}
