/*
 * Holds process-wide static state: a debug flag, the Context that ExtraParams reads, the current
 * user and a platform value, plus seeding of two data files.
 */
package movie.coolsoft.com.manmlib.env;

import android.content.Context;

import movie.coolsoft.com.manmlib.models.UserInfo;
import movie.coolsoft.com.manmlib.utils.FileUtil;

/**
 * 系统的环境状态
 *
 */
public class Env {

    public static boolean debug = false;

    public static Context context = null;

    public static UserInfo userInfo = new UserInfo();

    public static String platform = "1";

    public static void setContext(Context ctx) {
        Env.context = ctx;
    }

    public static void copyDataFiles(Context context) {
        // Each file is copied to its getFileStreamPath location only when FileUtil reports it
        // missing, so existing copies are kept.
        if (!FileUtil.fileExists(context, "adblock.dat")) {
            FileUtil.copyFile(context, "adblock.dat", context.getFileStreamPath("adblock.dat"));
        }
        if (!FileUtil.fileExists(context, "abc.dat")) {
            FileUtil.copyFile(context, "abc.dat", context.getFileStreamPath("abc.dat"));
        }
    }
}
