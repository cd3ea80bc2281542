/*
 * Reads an error code and message from an answer, with "-1" standing for a missing or unreadable
 * answer.
 */
package movie.coolsoft.com.manmlib.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口错误: the answer's "error" code ("0" for none) and its "msg".
 */
public class LoginError {

    /** The code given to an answer that is missing or is not JSON. */
    public static final String NO_ANSWER = "-1";

    public String error;
    public String msg;

    public static LoginError parser(String json) {
        LoginError loginError = new LoginError();
        loginError.error = NO_ANSWER;
        loginError.msg = "no answer";
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A readable answer without "error" counts as no error: {"msg":"x"} gives error
                // "0" and msg "x".
                loginError.error = jsonObject.optString("error", "0");
                loginError.msg = jsonObject.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return loginError;
    }
}
