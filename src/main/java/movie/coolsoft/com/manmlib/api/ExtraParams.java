/*
 * Builds the query string of client details that URLManager appends to every request URL, from the
 * device id, the channel and Android build values.
 */
package movie.coolsoft.com.manmlib.api;

import android.os.Build;
import android.text.TextUtils;

import java.net.URLEncoder;

import movie.coolsoft.com.manmlib.env.Env;
import movie.coolsoft.com.manmlib.utils.ChannelUtil;

public class ExtraParams {

    private static String commonParams = null;

    public static String getCommonParams() {
        // The built string always holds text, so it is assembled on the first call and reused
        // after that; later changes to the channel or Env.context are not picked up.
        if (TextUtils.isEmpty(commonParams)) {
            StringBuilder sb = new StringBuilder();
            new DeviceUuidFactory(Env.context);
            sb.append("platform=sdk");
            sb.append("&ver=").append("3.1.5.0001");
            sb.append("&deviceid=").append(DeviceUuidFactory.getDeviceUuid());
            sb.append("&channel=").append(getChannel());
            sb.append("&os=").append(Build.VERSION.SDK_INT);
            sb.append("&model=").append(URLEncoder.encode(Build.MODEL));
            sb.append("&product=1");

            commonParams = sb.toString();
        }
        return commonParams;
    }

    public static String getChannel() {
        return ChannelUtil.getChannel(Env.context, "10001");
    }

}
