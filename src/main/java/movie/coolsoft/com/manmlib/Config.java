/*
 * Entry point the host app drives through one shared instance. init stores the application context
 * and hands it to Env. The setters fill in the partner, user and location, and the open methods
 * start the library's activities with those values. init has to run before any open method or
 * getTempUserInfo, since they all use the stored context. getTempUserInfo sends a request whose
 * answer comes back to tempUserHandler on the main thread, which puts the user in Env.userInfo and
 * in SharedPreferences.
 */
package movie.coolsoft.com.manmlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import movie.coolsoft.com.manmlib.activity.BeforePartActivity;
import movie.coolsoft.com.manmlib.activity.WebViewActivity;
import movie.coolsoft.com.manmlib.api.Api;
import movie.coolsoft.com.manmlib.env.Env;
import movie.coolsoft.com.manmlib.listener.PiaoFerLocationListener;
import movie.coolsoft.com.manmlib.models.UserInfo;
import movie.coolsoft.com.manmlib.utils.SafeUtils;

/**
 * 票方入口: what the host app sets (partner, user, location) and the pages it opens.
 */
public class Config {

    private static Config instance;

    public static List<Activity> needDeleteActivityList = new ArrayList<Activity>();

    /**
     * Static, so one listener serves the whole process; the host app assigns it directly.
     */
    public static PiaoFerLocationListener piaoFerLocationListener;

    public String thirdUid;
    public String thirdPhone;
    public String longtitude;
    public String latitude;

    private Context context;
    private String partnerId;

    /** Makes the temporary user that the backend sends Env.userInfo, and keeps it. */
    private final Handler tempUserHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread because the handler is bound to the main looper. Any obj
            // that is not a UserInfo, such as a LoginError, leaves Env.userInfo as it was.
            if (msg.obj instanceof UserInfo) {
                Env.userInfo = (UserInfo) msg.obj;
                SafeUtils.saveUserInfo(Env.userInfo);
            }
        }
    };

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds no Activity alive.
        this.context = context.getApplicationContext();
        Env.setContext(this.context);
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setUserInfo(String uid, String phone) {
        thirdUid = uid;
        thirdPhone = phone;
    }

    public void setLongtitudeAndLatitude(String longtitude, String latitude) {
        this.longtitude = longtitude;
        this.latitude = latitude;
    }

    public void openPiaoFerActivity() {
        Intent intent = new Intent(context, BeforePartActivity.class);
        intent.putExtra("uid", thirdUid);
        intent.putExtra("partnerId", partnerId);
        // Needed because the start comes from an application context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openOrderList(String uid, String partnerId) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The values go into the path unencoded: uid "u1" and partnerId "p2" give a path ending in
        // "/orderlist/u1/p2".
        intent.putExtra("url", String.format("https://h5.ticketsite.example/movieapp/user/orderlist/%s/%s", uid, partnerId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A signed-in user: one with a uid who is not a temporary user. */
    public static boolean isLogon() {
        // istmpuser has to be exactly "0"; the empty value from an answer without that field
        // counts as not signed in.
        return !TextUtils.isEmpty(Env.userInfo.uid) && "0".equals(Env.userInfo.istmpuser);
    }

    /** Asks the backend for a temporary user. */
    public void getTempUserInfo() {
        Api.request(context, 2, tempUserHandler);
    }
}
