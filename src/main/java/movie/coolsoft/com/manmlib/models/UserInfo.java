/*
 * Turns an answer's "result" object into a user record with five string fields.
 */
package movie.coolsoft.com.manmlib.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {

    public String uid;
    public String userStatus;
    public String phone;
    public String token;
    /** "1" for a temporary user, "0" for a signed-in one. */
    public String istmpuser;

    /** Reads the user from the answer's "result" object. */
    public static UserInfo parser(String json) {
        UserInfo info = new UserInfo();
        try {
            // If the answer is not JSON or has no "result" object, this throws before any field is
            // set, so every field stays null.
            JSONObject result = new JSONObject(json).getJSONObject("result");
            // A field missing from a present "result" becomes "" rather than null.
            info.uid = result.optString("uid");
            info.userStatus = result.optString("userStatus");
            info.phone = result.optString("phone");
            info.token = result.optString("token");
            info.istmpuser = result.optString("istmpuser");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
