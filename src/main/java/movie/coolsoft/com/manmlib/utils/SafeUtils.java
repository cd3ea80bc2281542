/*
 * Signs outgoing request bodies, checks the sign on answers and keeps the current user in
 * SharedPreferences, all with one MD5 helper and Api.signKey. The user methods read Env.context,
 * so that context has to be in place before they run.
 */
package movie.coolsoft.com.manmlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import movie.coolsoft.com.manmlib.api.Api;
import movie.coolsoft.com.manmlib.env.Env;
import movie.coolsoft.com.manmlib.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名和用户信息的保存
 */
public class SafeUtils {

    private static final String USER_PREFS = "manm_user";

    /**
     * The post body of a versioned call. params are key, value pairs; the body is
     * k1=v1&k2=v2...&sign=S with the values URL-encoded, S the lower-case MD5 hex of the pairs'
     * text before encoding (k1=v1&k2=v2...) followed by Api.signKey.
     */
    public static String signParams(Object... params) {
        StringBuilder text = new StringBuilder();
        StringBuilder body = new StringBuilder();
        // Pairs are read two at a time, and with an odd count the last key is dropped. Only values
        // are encoded. For example, ("a", 1, "b", "x y") gives the text "a=1&b=x y" and the body
        // "a=1&b=x+y&sign=", followed by the MD5 of that text plus Api.signKey.
        for (int i = 0; i + 1 < params.length; i += 2) {
            text.append(i == 0 ? "" : "&").append(params[i]).append('=').append(params[i + 1]);
            body.append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8)).append('&');
        }
        return body.append("sign=").append(md5(text + Api.signKey)).toString();
    }

    /**
     * An answer carries "sign", the lower-case MD5 hex of the text of its "result" member
     * followed by Api.signKey. Gives back the answer unchanged when the sign holds, else an
     * error answer ({"error": "-2", "msg": ...}) for LoginError to read.
     */
    public static String verifySign(String json, int apiCode) {
        try {
            JSONObject answer = new JSONObject(json);
            // A missing "sign" reads as "" and can never match, because md5 always gives 32 hex
            // digits.
            if (md5(answer.optString("result") + Api.signKey).equals(answer.optString("sign"))) {
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not JSON and a wrong sign both end here.
        return "{\"error\":\"-2\",\"msg\":\"sign check failed for api " + apiCode + "\"}";
    }

    /** Keeps the user in SharedPreferences. */
    public static void saveUserInfo(UserInfo user) {
        userPrefs().edit()
                .putString("uid", user.uid)
                .putString("userStatus", user.userStatus)
                .putString("phone", user.phone)
                .putString("token", user.token)
                .putString("istmpuser", user.istmpuser)
                .apply();
    }

    /** Removes the kept user; Env.userInfo stays as it is. */
    public static void clearUserInfo() {
        // clear empties the whole user file, not only the five fields.
        userPrefs().edit().clear().apply();
    }

    private static SharedPreferences userPrefs() {
        return Env.context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Formatting a Byte with %02x treats it as unsigned, so -1 becomes "ff" and each
                // byte gives exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
