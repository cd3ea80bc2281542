/*
 * Gives the static channel when it holds text, else the caller's default; null and "" both fall
 * back, and context is not read.
 */
package movie.coolsoft.com.manmlib.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 渠道: the partner id BeforePartActivity sets, else the caller's default.
 */
public class ChannelUtil {

    public static String channel;

    public static String getChannel(Context context, String defaultChannel) {
        return TextUtils.isEmpty(channel) ? defaultChannel : channel;
    }
}
