/*
 * Exposes a TrackingIO analytics SDK to Cordova JavaScript. execute matches the action name,
 * checks the argument count, reads the arguments and hands them to a private wrapper that calls
 * one static TrackingIO method. The application context captured in initialize is the only
 * instance state, and only SDK initialisation uses it. Init, register and login run on Cordova's
 * thread pool, while the other actions run on the thread that called execute. Only the device-id
 * action sends a result back to JavaScript, and the plugin shuts the SDK down in onDestroy.
 */
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

import com.reyun.common.TrackingIOConst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge to the TrackingIO SDK.
 */
public class ReYunCordova extends CordovaPlugin {

    /**
     * Application context rather than the activity, so the SDK holds a context that outlives any
     * single activity; null until initialize runs.
     */
    private Context mContext;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mContext = cordova.getActivity().getApplicationContext();

    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the SDK session whenever Cordova destroys this plugin instance.
        TrackingIO.exitSdk();
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Declared final so the anonymous Runnables below can capture them; each branch assigns
        // each of them at most once.
        final String string_param1;
        final String string_param2;
        final String string_param3;
        final float float_param_1;

        // False tells Cordova the action was not handled; every name or argument-count mismatch
        // ends here after a warning log.
        boolean result = false;
        if ("setPrintLog".equals(action)) {
            if (args != null && args.length() == 1) {

                string_param1 = args.getString(0);
                // Trimmed and lower-cased, so " TRUE " enables logging; any other text, such as
                // "1" or "yes", disables it.
                if (string_param1 != null && "true".equals(string_param1.trim().toLowerCase())) {
                    setPrintLog(true);
                } else {
                    setPrintLog(false);
                }
                result = true;
            } else {
                Log.w(ReYunCordova.class.getSimpleName(), "Invalid params count with call:" + action);
                result = false;
            }
        } else if ("initWithappKeyAndChannelId".equals(action)) {

            if (args != null && args.length() == 2) {
                string_param1 = args.getString(0);
                string_param2 = args.getString(1);
                // Runs on Cordova's background pool, so execute returns true before the SDK has
                // actually been initialised.
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        initWithappKeyAndChannelId(string_param1, string_param2);
                    }
                });

                result = true;
            } else {
                Log.w(ReYunCordova.class.getSimpleName(), "Invalid params count with call:" + action);
                result = false;
            }
        } else if ("setRegisterWithAccountID".equals(action)) {
            if (args != null && args.length() == 1) {
                string_param1 = args.getString(0);
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        setRegisterWithAccountID(string_param1);
                    }
                });
                result = true;
            } else {
                Log.w(ReYunCordova.class.getSimpleName(), "Invalid params count with call:" + action);
                result = false;
            }
        } else if ("setLoginWithAccountID".equals(action)) {
            if (args != null && args.length() == 1) {
                string_param1 = args.getString(0);
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        setLoginWithAccountID(string_param1);
                    }
                });

                result = true;
            } else {
                Log.w(ReYunCordova.class.getSimpleName(), "Invalid params count with call:" + action);
                result = false;
            }
        } else if ("setryzfStart".equals(action)) {
            if (args != null && args.length() == 4) {
                string_param1 = args.getString(0);
                string_param2 = args.getString(1);
                string_param3 = args.getString(2);
                // JSON numbers are read as double and narrowed to float, so an amount like 19.99
                // reaches the SDK as the nearest float value.
                float_param_1 = (float) args.getDouble(3);

                // Called on the thread that invoked execute, unlike init, register and login.
                setryzfStart(string_param1, string_param2, string_param3, float_param_1);
                result = true;
            } else {
                Log.w(ReYunCordova.class.getSimpleName(), "Invalid params count with call:" + action);
                result = false;
            }
        } else if ("setryzf".equals(action)) {
            if (args != null && args.length() == 4) {
                string_param1 = args.getString(0);
                string_param2 = args.getString(1);
                string_param3 = args.getString(2);
                float_param_1 = (float) args.getDouble(3);

                setryzf(string_param1, string_param2, string_param3, float_param_1);
                result = true;
            } else {
                Log.w(ReYunCordova.class.getSimpleName(), "Invalid params count with call:" + action);
                result = false;
            }
        } else if ("setEvent".equals(action)) {
            if (args != null && args.length() == 2) {
                string_param1 = args.getString(0);
                String jsonString = args.getString(1);
                // The second argument must be a JSON object encoded as a string; malformed text
                // throws JSONException out of execute before setEvent runs.
                final JSONObject jsonObject = new JSONObject(jsonString);

                // Keys holding JSON null reach the SDK as the JSONObject.NULL sentinel, not Java
                // null.
                setEvent(string_param1, jsonObject);

                result = true;
            } else {
                Log.w(ReYunCordova.class.getSimpleName(), "Invalid params count with call:" + action);
                result = false;
            }
        } else if ("setProfile".equals(action)) {
            if (args != null && args.length() == 1) {
                string_param1 = args.getString(0);
                // The single argument is the profile as JSON text; malformed text throws
                // JSONException out of execute.
                final JSONObject jsonObject = new JSONObject(string_param1);

                setProfile(jsonObject);
                result = true;
            } else {
                Log.w(ReYunCordova.class.getSimpleName(), "Invalid params count with call:" + action);
                result = false;
            }
        } else if ("getDeviceId".equals(action)) {
            // Takes no arguments; passing any argument makes the call count as unhandled.
            if (args != null && args.length() == 0) {


                getDeviceId(callbackContext);
                result = true;
            } else {
                Log.w(ReYunCordova.class.getSimpleName(), "Invalid params count with call:" + action);
                result = false;
            }
        } else {
            Log.w(ReYunCordova.class.getSimpleName(), "Invalid call:" + action);
            result = false;
        }

        return result;
    }

    /**
     * Answers on the calling thread with the SDK's device id as a string. Keep-callback leaves the
     * JavaScript callback registered after this result, so the same callback id can receive
     * further results.
     */
    private void getDeviceId(CallbackContext callbackContext) {

        PluginResult result = new PluginResult(PluginResult.Status.OK, TrackingIO.getDeviceId());
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    private void setProfile(JSONObject extraJson) throws JSONException {

        Map<String, Object> extraMap = json2Map(extraJson);


        TrackingIO.setProfile(extraMap);
    }

    private void setEvent(String eventName, JSONObject jsonObject) throws JSONException {


        Map<String, Object> extraMap = json2Map(jsonObject);

        TrackingIO.setEvent(eventName, extraMap);
    }

    /**
     * Reports a completed payment; setryzfStart reports the start of one with the same four
     * values.
     */
    private void setryzf(final String transactionid, final String paymentType, final String currencyType, final float currencyamount) {
        TrackingIO.setPayment(transactionid, paymentType, currencyType, currencyamount);
    }

    private void setryzfStart(final String transactionid, final String paymentType, final String currencyType, final float currencyamount) {
        TrackingIO.setPaymentStart(transactionid, paymentType, currencyType, currencyamount);
    }

    private void setLoginWithAccountID(String account) {
        // Forwards the account string unchanged to the SDK's login-success call.
        TrackingIO.setLoginSuccessBusiness(account);

    }

    private void setRegisterWithAccountID(String account) {
        TrackingIO.setRegisterWithAccountID(account);
    }

    private void initWithappKeyAndChannelId(String appKey, String channelId) {

        // Uses the application context captured in initialize.
        TrackingIO.initWithKeyAndChannelId(mContext, appKey, channelId);
    }

    private void setPrintLog(boolean b) {
        // Sets a static flag in the SDK's constants, so the setting applies process-wide to all
        // later SDK logging, not only to calls made through this plugin.
        TrackingIOConst.DebugMode = b;
    }


    /**
     * Shallow copy: top-level keys map to their raw values, so nested objects and arrays stay
     * JSONObject and JSONArray. An empty object gives an empty map; with {"level":3,"tags":["a"]}
     * the map holds level mapped to 3 and tags mapped to a JSONArray.
     */
    private Map<String, Object> json2Map(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            map.put(key, value);
        }
        return map;
    }

}
