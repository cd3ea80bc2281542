/*
 * Turns JSON response text into model objects and checks response signatures, both keyed by API
 * code. createModel picks a parser for each code and otherwise returns the text unchanged.
 * checkSign passes the text to SafeUtils.verifySign and wraps the outcome in a LoginError. The
 * list helpers find a static parser(JSONObject) on a given class by reflection and call it for
 * each array element, and all helpers print parse errors and return a default instead of throwing.
 */
package movie.coolsoft.com.manmlib.models;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import movie.coolsoft.com.manmlib.utils.SafeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数模工厂类
 *
 */
public class BeanFactory {
    private static final String TAG = "ModelFactory";

    public static final int[] NEED_TO_CHECKED_API = new int[]{2, 109, 110, 18, 19, 113, 119, 20, 116, 5, 125, 126, 127, 128, 107,
            28, 30, 24, 25, 8, 32, 147};

    /**
     * The result type depends on the code: a list of UpdateItem for 1, the UserInfo parser's
     * result for 2, 107 and 109, an Integer status for 108, PayResult for 164, and the original
     * String for any other code. Callers must therefore cast by code.
     */
    public static Object createModel(int apiCode, String jsonStr) {
        Object model = jsonStr;
        switch (apiCode) {
            case 1:
                model = parserListObject(jsonStr, "updateV2", UpdateItem.class);
                break;
            case 2:
                model = UserInfo.parser(jsonStr);
                break;
            case 107:
                model = UserInfo.parser(jsonStr);
                break;
            case 108:
                model = getCode(jsonStr);
                break;
            case 109:
                model = UserInfo.parser(jsonStr);
                break;
            case 164:
                model = PayResult.parse(jsonStr);
                break;
        }
        return model;
    }

    /**
     * Every case passes its own code to verifySign, which is the same call the default makes, so
     * the result depends only on apiCode and json.
     */
    public static LoginError checkSign(int apiCode, String json) {
        String err;
        switch (apiCode) {
            case 2:
            case 109:
                err = SafeUtils.verifySign(json, apiCode);
                break;
            case 18:
                err = SafeUtils.verifySign(json, 18);
                break;
            case 19:
                err = SafeUtils.verifySign(json, 19);
                break;
            case 20:
                err = SafeUtils.verifySign(json, 20);
                break;
            case 110:
                err = SafeUtils.verifySign(json, 110);
                break;
            case 113:
                err = SafeUtils.verifySign(json, 113);
                break;
            case 116:
                err = SafeUtils.verifySign(json, 116);
                break;
            case 119:
                err = SafeUtils.verifySign(json, 119);
                break;
            default:
                err = SafeUtils.verifySign(json, apiCode);
                break;
        }
        return LoginError.parser(err);
    }

    private static int paserDeleteCollection(String result) {
        // -1 comes back only when the text is not valid JSON; a missing delete key gives 0 through
        // optInt.
        int deleteCode = -1;
        try {
            JSONObject jsonObject = new JSONObject(result);
            deleteCode = jsonObject.optInt("delete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deleteCode;
    }

    private static String paserCommentShareId(String result) {
        String shareCommentId = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            shareCommentId = jsonObject.optJSONObject("result").optString("commentid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shareCommentId;
    }

    private static String parserCustomerPhone(String result) {
        String customerPhone = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            customerPhone = jsonObject.optString("phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customerPhone;
    }

    private static String parserDeleteResult(String result) {
        // The result stays "0" unless error is exactly "0". A missing error reads as the empty
        // string, and a missing delete key throws inside the try, so both of these also yield "0".
        String isSuccess = "0";
        try {
            JSONObject jsonObject = new JSONObject(result);
            String error = jsonObject.optString("error");
            if (error.equals("0")) {
                isSuccess = jsonObject.getString("delete");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    private static String parserAboutUs(String result) {
        String aboutUsPhone = "";
        String aboutUsContent = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            aboutUsPhone = jsonObject.optString("info");
            aboutUsContent = jsonObject.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Joins the two fields with ##; for example, info 123 and content hi give 123##hi, and
        // invalid JSON gives just ##.
        return aboutUsPhone + "##" + aboutUsContent;
    }

    private static int getCode(String result) {
        // Invalid JSON and a missing status key both give 0.
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    private static int getCheckTicketCode(String result) {
        // Reads locked the same way, giving 0 on invalid JSON or a missing key.
        int checkTicketCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            checkTicketCode = jsonObject.optInt("locked");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkTicketCode;
    }

    /**
     * The root must be a JSON array. clazz must declare a static parser(JSONObject) itself,
     * because getDeclaredMethod ignores inherited methods and invoke is given no instance. Any
     * failure ends the loop, and the elements parsed before it stay in the returned list.
     */
    public static ArrayList<Object> parserListArr(String obj, Class<?> clazz) {
        ArrayList<Object> modelArrayList = new ArrayList<Object>();
        try {
            JSONArray jsonArray = new JSONArray(obj);
            int itemSize = jsonArray.length();
            Method parseMethod = clazz.getDeclaredMethod("parser", JSONObject.class);
            clazz.getFields();
            for (int i = 0; i < itemSize; i++) {
                Object object = parseMethod.invoke(null, jsonArray.getJSONObject(i));
                modelArrayList.add(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return modelArrayList;
    }

    /**
     * Works like parserListArr, but the array sits under the key modeName of a root object; a
     * missing key throws inside the try and yields an empty list.
     */
    public static ArrayList<Object> parserListObject(String str, String modeName, Class<?> clazz) {
        // Logs the whole response text at info level before parsing.
        Log.i("devlog", str);
        ArrayList<Object> modelArrayList = new ArrayList<Object>();
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray(modeName);
            int itemSize = jsonArray.length();
            Method parseMethod = clazz.getDeclaredMethod("parser", JSONObject.class);
            for (int i = 0; i < itemSize; i++) {
                Object object = parseMethod.invoke(null, jsonArray.getJSONObject(i));
                modelArrayList.add(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return modelArrayList;
    }

    /**
     * Collects the string field paramName from every object in the array listName; a missing field
     * stops collection and keeps the values gathered before it.
     */
    public static ArrayList<String> parserStringArray(String list, String listName, String paramName) {
        ArrayList<String> parser = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(list);
            JSONArray jsonArray = jsonObject.getJSONArray(listName);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                parser.add(object.getString(paramName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parser;
    }

    /**
     * getBoolean also accepts the strings true and false; a missing key, any other value or bad
     * JSON gives false.
     */
    public static boolean parserResponseState(String result, String stateName) {
        boolean checkState = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            checkState = jsonObject.getBoolean(stateName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkState;
    }

    /**
     * getInt also converts numeric strings and truncates decimals, so "3.7" gives 3; any failure
     * gives 0.
     */
    public static int parserResponseIntState(String result, String stateName) {
        int checkState = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            checkState = jsonObject.getInt(stateName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkState;
    }

    /**
     * Parses only the first element of the array under modeName; an empty or missing array, or a
     * parse failure, returns null.
     */
    public static Object parserSingleObject(String str, String modeName, Class<?> clazz) {
        Object object = null;
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray(modeName);
            JSONObject item = jsonArray.getJSONObject(0);

            Method parseMethod = clazz.getDeclaredMethod("parser", JSONObject.class);
            object = parseMethod.invoke(null, item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
