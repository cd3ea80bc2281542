/*
 * Keeps signedIn in one static flag that only open sets, when the page name is login, and nothing
 * clears; the sync calls build the errno map, and the async ones pass that same map straight to
 * the callback on the calling thread.
 */
package com.sdu.didi.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for DIOpenSDK, the SDK of a ride-hailing service, which no registry serves; the
 * service's pages, sign-in and server are its own and are not rebuilt. Every page opens one plain
 * screen, DIOpenPageActivity, showing the page name and its params. Opening the page "login"
 * signs in; before that, what needs a signed-in user answers errno "4005". Each answer is logged
 * (tag DIOpenSDK).
 */
public class DIOpenSDK {

    public interface DDCallBack {
        void onFinish(Map<String, String> result);
    }

    public enum TicketType {
        SINGLE, LONGTIME
    }

    private static final String TAG = "DIOpenSDK";
    private static final String NOT_SIGNED_IN = "4005";

    private static String appKey;
    private static String secret;
    private static boolean signedIn;

    public static void registerApp(Context context, String key, String appSecret) {
        appKey = key;
        secret = appSecret;
    }

    public static void showDDPage(Context context, Map<String, String> params) {
        open(context, "main", params);
    }

    public static void openPage(Context context, String pageName, Map<String, String> params, DDCallBack callBack) {
        // Only orderList is held back before sign-in; any other page opens, and opening login is
        // what signs in.
        if ("orderList".equals(pageName) && !signedIn) {
            callBack.onFinish(answer("openPage " + pageName, NOT_SIGNED_IN));
            return;
        }
        open(context, pageName, params);
        callBack.onFinish(answer("openPage " + pageName, "0"));
    }

    public static void asynCallDDApi(Context context, String apiName, Map<String, String> params, DDCallBack callBack) {
        callBack.onFinish(syncCallDDApi(context, apiName, params));
    }

    public static Map<String, String> syncCallDDApi(Context context, String apiName, Map<String, String> params) {
        Map<String, String> result = answer("callDDApi " + apiName, signedIn ? "0" : NOT_SIGNED_IN);
        result.put("apiName", apiName);
        return result;
    }

    public static void asynGetTicket(Context context, TicketType type, DDCallBack callBack) {
        callBack.onFinish(syncGetTicket(context, type));
    }

    /** After sign-in, a ticket made for this call. */
    public static Map<String, String> syncGetTicket(Context context, TicketType type) {
        if (!signedIn) {
            return answer("getTicket", NOT_SIGNED_IN);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("errno", "0");
        result.put("ticket", UUID.randomUUID().toString());
        result.put("ticketType", type.name());
        Log.d(TAG, "getTicket " + result);
        return result;
    }

    public static void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    private static void open(Context context, String pageName, Map<String, String> params) {
        if ("login".equals(pageName)) {
            signedIn = true;
        }
        Intent intent = new Intent(context, DIOpenPageActivity.class);
        intent.putExtra(DIOpenPageActivity.EXTRA_PAGE, pageName);
        intent.putExtra(DIOpenPageActivity.EXTRA_PARAMS, new HashMap<String, String>(params));
        context.startActivity(intent);
    }

    private static Map<String, String> answer(String call, String errno) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("errno", errno);
        Log.d(TAG, call + " " + result);
        return result;
    }
}
