/*
 * Bridges Cordova JavaScript to the Didi open SDK. execute dispatches on the action name to one
 * private handler per action and turns any thrown exception into an error callback. Every handler
 * reads its inputs as named keys of a single JSON object in the first argument slot through
 * getData. Handlers that take a params string turn it into a string map with covertToMap, falling
 * back to an empty map. Register, show-page and call-phone report success as soon as the SDK call
 * returns, while the open-api, ticket and web-page handlers send their own results, from SDK
 * callbacks when asynchronous.
 */
package info.ralvetro.didisdk;

import com.sdu.didi.openapi.DIOpenSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DidiBusiness extends CordovaPlugin {

    /**
     * Override this method in a subclass to initialize the plugin.
     *
     * @param cordova The context of the main Activity.
     * @param webView The associated CordovaWebView.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return Whether the action is known.
     * @throws org.json.JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        System.out.println("ssjsakjafbdjksbfdsjkbdjkbdkdjkfbdskf");
        // Any exception from a handler, including a NullPointerException from a missing key or a
        // null action, is caught, printed and sent as an error string. Returning true still marks
        // the action as known; only an unknown action returns false.
        try {
            if (action.equals("registDidiSdk")) {
                registDidiSdk(args);
                // Success here means only that registerApp returned; it carries no data.
                callbackContext.success();
            } else if (action.equals("showDidiPage")) {
                showDidiPage(args);
                callbackContext.success();
            } else if (action.equals("callOpenApi")) {
                callOpenApi(args, callbackContext);
            } else if (action.equals("getTicket")) {
                getTicket(args, callbackContext);
            } else if (action.equals("callPhone")) {
                callPhone(args);
                callbackContext.success();
            } else if (action.equals("openWebPage")) {
                openWebPage(args, callbackContext);
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
            return true;
        }

    }


    /**
     * 注册sdk
     */
    private void registDidiSdk(JSONArray json) {
        String appKey = getData(json, "appKey");
        String secret = getData(json, "secret");
        // Missing keys reach the SDK as null rather than failing here.
        DIOpenSDK.registerApp(cordova.getActivity(), appKey, secret);
        System.out.println("register yes!");
    }

    /**
     * 打开滴滴页面
     */
    private void showDidiPage(JSONArray json) {
        String paramStr = getData(json, "params");
        // Null params and malformed params both yield null, which is replaced below with an empty
        // map so the SDK always receives a map.
        HashMap<String, String> map = covertToMap(paramStr);
        if (map == null) {
            map = new HashMap<String, String>();
        }
        DIOpenSDK.showDDPage(this.cordova.getActivity(), map);

    }

    /**
     * 调用滴滴contoller
     */
    private void callOpenApi(JSONArray json, final CallbackContext callbackContext) {
        String callType = getData(json, "callType");
        String apiName = getData(json, "apiName");
        String paramStr = getData(json, "params");
        HashMap<String, String> map = covertToMap(paramStr);
        if (map == null) {
            map = new HashMap<String, String>();
        }
        // Any value other than "async" takes the synchronous path.
        if (callType.equals("async")) {
            // The result map arrives later through the SDK callback and is sent to JavaScript as a
            // JSON object; execute has already returned true by then.
            DIOpenSDK.asynCallDDApi(this.cordova.getActivity(), apiName, map, new DIOpenSDK.DDCallBack() {

                @Override
                public void onFinish(Map<String, String> result) {
                    callbackContext.success(new JSONObject(result));
                }
            });
        } else {
            // Blocks the calling thread until the SDK returns its result map.
            callbackContext.success(new JSONObject(DIOpenSDK.syncCallDDApi(this.cordova.getActivity(), apiName, map)));
        }

    }

    /**
     * 获取单个或者长久ticket
     */
    private void getTicket(JSONArray json, final CallbackContext callbackContext) {
        // A missing callType or ticketType makes the equals calls below throw
        // NullPointerException, which execute reports as an error.
        String callType = getData(json, "callType");
        String ticketType = getData(json, "ticketType");
        if (callType.equals("async")) {
            // Only "single" selects a one-time ticket; any other value, such as "long", selects
            // LONGTIME.
            if (ticketType.equals("single")) {
                DIOpenSDK.asynGetTicket(this.cordova.getActivity(), DIOpenSDK.TicketType.SINGLE, new DIOpenSDK.DDCallBack() {

                    @Override
                    public void onFinish(Map<String, String> result) {
                        callbackContext.success(new JSONObject(result));
                    }
                });
            } else {
                DIOpenSDK.asynGetTicket(this.cordova.getActivity(), DIOpenSDK.TicketType.LONGTIME, new DIOpenSDK.DDCallBack() {

                    @Override
                    public void onFinish(Map<String, String> result) {
                        callbackContext.success(new JSONObject(result));
                    }
                });
            }
        } else {
            if (ticketType.equals("single")) {
                // The synchronous path blocks until the ticket map is returned, then wraps it as a
                // JSON object.
                callbackContext.success(new JSONObject(DIOpenSDK.syncGetTicket(this.cordova.getActivity(), DIOpenSDK.TicketType.SINGLE)));
            } else {
                callbackContext.success(new JSONObject(DIOpenSDK.syncGetTicket(this.cordova.getActivity(), DIOpenSDK.TicketType.LONGTIME)));
            }
        }

    }

    /**
     * 打电话
     */
    private void callPhone(JSONArray json) {
        String phone = getData(json, "phone");
        // The phone number is passed through without any format check here.
        DIOpenSDK.callPhone(this.cordova.getActivity(), phone);

    }

    /**
     * 打开滴滴页面
     */
    private void openWebPage(JSONArray json, final CallbackContext callbackContext) {
        // Final so the result callback can compare it with "orderList".
        final String pageName = getData(json, "pageName");
        String paramStr = getData(json, "params");
        HashMap<String, String> map = covertToMap(paramStr);
        if (map == null) {
            map = new HashMap<String, String>();
        }
        System.out.println(json);

        DIOpenSDK.openPage(this.cordova.getActivity(), pageName, map, new DIOpenSDK.DDCallBack() {

            @Override
            public void onFinish(Map<String, String> result) {
                // On errno "4005" from orderList, opens the login page with card binding and
                // auto-close.
                if ("orderList".equals(pageName) && "4005".equals(result.get("errno"))) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("cardbind", "true");
                    map.put("autoclose", "true");
                    // The login page's own result is dropped by this empty callback.
                    DIOpenSDK.openPage(DidiBusiness.this.cordova.getActivity(), "login", map, new DIOpenSDK.DDCallBack() {


                        @Override
                        public void onFinish(Map<String, String> result) {
                        }
                    });
                }
                System.out.println(result);
                // Sent after any login page has been opened, so JavaScript still receives the
                // original orderList result, errno 4005 included.
                callbackContext.success(new JSONObject(result));
            }
        });

    }

    /**
     * Returns the element at objectIndex as a JSONObject by converting it to text and parsing it
     * again, so the element may be an object or a string holding JSON. A null or empty array, an
     * index out of range, or text that is not a JSON object gives null.
     */
    public static JSONObject getObjectFromArray(JSONArray jsonArray,
                                                int objectIndex) {
        JSONObject jsonObject = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                jsonObject = new JSONObject(jsonArray.get(objectIndex)
                        .toString());
            } catch (JSONException e) {
                jsonObject = null;
            }
        }

        return jsonObject;
    }

    /**
     * Reads only element 0 of the arguments. A missing key gives null; an empty array makes
     * getString throw NullPointerException, which execute reports as an error.
     */
    public static String getData(JSONArray ary, String key) {
        String result = null;
        JSONObject json;
        try {
            json = getObjectFromArray(ary, 0);
            result = json.getString(key);
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }

    /**
     * Null input gives null, and malformed JSON prints its stack trace and gives null. Otherwise
     * each top-level value is stored as its toString text: {"count":2,"opts":{"a":true}} becomes
     * count mapped to "2" and opts mapped to the text {"a":true}.
     */
    public HashMap<String, String> covertToMap(String jsonStr) {
        HashMap<String, String> map;
        if (jsonStr != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return null;
            }
            map = new HashMap<String, String>(jsonObject.length());
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // opt does not throw, unlike get; a JSON null value becomes the text "null".
                Object value = jsonObject.opt(key);
                map.put(key, value == null ? null : value.toString());
            }
        } else {
            map = null;
        }
        return map;
    }
}
