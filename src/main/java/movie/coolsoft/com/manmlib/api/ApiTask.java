/*
 * Runs one backend POST off the main thread and hands the outcome to a Handler. doInBackground
 * sends the body, turns a missing answer into a LoginError, checks the sign for the listed API
 * codes and builds the model. onPostExecute then posts that result. apiCode and handler are stored
 * in doInBackground and read again in onPostExecute.
 */
package movie.coolsoft.com.manmlib.api;

import android.os.AsyncTask;
import android.os.Handler;

import movie.coolsoft.com.manmlib.models.BeanFactory;
import movie.coolsoft.com.manmlib.models.LoginError;
import movie.coolsoft.com.manmlib.net.NetUtils;

/**
 * Runs one backend call: execute(type, context, apiCode, handler, url, postParams[, false, false]).
 * The handler gets one Message, what = apiCode, obj = the model, or a LoginError when the request
 * or the answer's sign check failed.
 */
public class ApiTask extends AsyncTask<Object, Void, Object> {

    private int apiCode;
    private Handler handler;

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] and params[1] are not read here.
        apiCode = (Integer) params[2];
        handler = (Handler) params[3];
        String json = NetUtils.post((String) params[4], (String) params[5]);
        // null means the request failed or the status was not 200; LoginError.parser(null) turns
        // that into error "-1".
        if (json == null) {
            return LoginError.parser(null);
        }
        // Only codes in this list get a sign check. A check that answers error "0" falls through
        // to building the model.
        for (int code : BeanFactory.NEED_TO_CHECKED_API) {
            if (code == apiCode) {
                LoginError error = BeanFactory.checkSign(apiCode, json);
                if (!"0".equals(error.error)) {
                    return error;
                }
                break;
            }
        }
        return BeanFactory.createModel(apiCode, json);
    }

    @Override
    protected void onPostExecute(Object model) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(apiCode, model));
        }
    }
}
