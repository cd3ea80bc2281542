/*
 * Maps numeric API codes to request URLs and bodies. getApiVersion finds a code's version from
 * which of three fixed arrays holds it, and buildUrl and buildParams both branch on that version.
 * Versions 1 to 3 go to a versioned endpoint with signed parameters, and any other code goes to a
 * legacy endpoint with its first argument as the raw body. buildUrl then adds a path chosen by
 * code and the shared query from ExtraParams.
 */
package movie.coolsoft.com.manmlib.api;

import android.net.Uri;

import movie.coolsoft.com.manmlib.utils.SafeUtils;

public class URLManager {

    /**
     * Codes in this array resolve to version 1; only membership counts, not the order inside the
     * array.
     */
    private static final int[] v1Codes = {4, 5, 3, 7, 8, 16, 17, 2, 108, 109, 110, 113, 112, 111, 116, 18, 19, 117, 118, 119, 20, 21, 164, 120, 23, 121, 107, 32, 141, 36, 145, 146, 147};
    private static final int[] v2Codes = {125, 126, 127, 25, 128, 9, 129, 6, 26, 27, 28, 29, 130, 131, 132, 30, 133, 135, 134, 136, 115, 138, 139, 140, 142, 33, 34, 143, 35, 144, 148, 150, 152, 151, 163};
    /**
     * Codes 24 and 31 are both version 3 and build the same path.
     */
    private static final int[] v3Codes = {24, 31};

    /**
     * Builds the full GET URL from the base for the version, then the action path for the code,
     * then a separator and the common query string. A code not in the switch leaves the base
     * followed directly by the separator and query. For code 15, params must hold at least three
     * values or the indexing throws.
     */
    public static String buildUrl(int apiCode, Object... params) {
        StringBuffer url = new StringBuffer();
        // getApiVersion is recomputed in each branch; a code found in no array returns -1 and
        // takes the legacy base.
        if (getApiVersion(apiCode) == 1) {
            url.append("https://webapi2.backend.example/manman/index.php/api/v1/");
        } else if (getApiVersion(apiCode) == 2) {
            url.append("https://webapi2.backend.example/manman/index.php/api/v2/");
        } else if (getApiVersion(apiCode) == 3) {
            url.append("https://webapi2.backend.example/manman/index.php/api/v3/");
        } else {
            url.append("https://webapi.backend.example/LightAppSystem/");
        }

        String action = null;

        // Each case sets only the path relative to the base, and the path does not depend on the
        // version, so moving a code between arrays changes its base but not its action.
        switch (apiCode) {
            case 1:
                action = "update/updateV2.action";
                break;
            case 2:
                action = "user/user_temp_login";
                break;
            case 3:
                action = "movie/citylist";
                break;
            case 4:
                action = "movie/cityregions";
                break;
            case 5:
                action = "movie/v2cinemas";
                break;
            case 6:
                action = "recommend/moviestwo";
                break;
            case 7:
                action = "movie/movie_info";
                break;
            case 8:
                action = "movie/cineman_movies";
                break;
            case 9:
                action = "movies/plays";
                break;
            case 15:
                // Only this legacy action carries its own query. Each argument goes through
                // String.valueOf and Uri.encode, so a null becomes the text null and a space
                // becomes %20. For example, ("a b", 1, "x") gives
                // saveproblem.action?content=a%20b&type=1&contact=x.
                action = String.format("saveproblem.action?content=%s&type=%s&contact=%s", Uri.encode(String.valueOf(params[0])), Uri.encode(String.valueOf(params[1])), Uri.encode(String.valueOf(params[2])));
                break;
            case 16:
                action = "movie/seat_left";
                break;
            case 17:
                action = "movie/movie_comments";
                break;
            case 18:
                action = "movieticket/usertickets";
                break;
            case 19:
                action = "movieticket/user_ticket_info";
                break;
            case 20:
                action = "movieticket/user_ticket_del";
                break;
            case 21:
                action = "logs/touch_old_place";
                break;
            case 23:
                action = "system/phone";
                break;
            case 24:
                action = "recommend/recommend";
                break;
            case 25:
                action = "recommend/cinemas";
                break;
            case 26:
                action = "movies/like";
                break;
            case 27:
                action = "search/index";
                break;
            case 28:
                action = "message/user";
                break;
            case 29:
                action = "message/del";
                break;
            case 30:
                action = "movieticket/push_coupon";
                break;
            case 31:
                action = "recommend/recommend";
                break;
            case 32:
                action = "movieticket/changbuyticket";
                break;
            case 33:
                action = "clienttask/check_server_task";
                break;
            case 34:
                action = "clienttask/report_task_result";
                break;
            case 35:
                action = "Weixinpay/weixinselect";
                break;
            case 36:
                action = "user/user_tempweixin_login";
                break;
            case 107:
                action = "user/login_phone";
                break;
            case 108:
                action = "user/get_sms_code";
                break;
            case 109:
                action = "user/user_login_sms_verify";
                break;
            case 110:
                action = "actives/active_list";
                break;
            case 111:
                action = "actives/activity_details";
                break;
            case 112:
                action = "actives/activity_add";
                break;
            case 113:
                action = "user/user_lottery";
                break;
            case 115:
                action = "recommactivity/recommactivity";
                break;
            case 116:
                action = "movieticket/movie_tickets";
                break;
            case 117:
                action = "movie/seatmap";
                break;
            case 118:
                action = "movieticket/check_ticket";
                break;
            case 119:
                action = "movieticket/buyticket";
                break;
            case 120:
                action = "system/aboutus";
                break;
            case 121:
                action = "movie/save_movie_user_comment";
                break;
            case 125:
                action = "collect/add";
                break;
            case 126:
                action = "movies/collect";
                break;
            case 127:
                action = "movies/cinemas";
                break;
            case 128:
                action = "collect/del";
                break;
            case 129:
                action = "seat/info";
                break;
            case 130:
                action = "movieticket/upload_order";
                break;
            case 131:
                action = "config/channel_switch";
                break;
            case 132:
                action = "addcontent/addtask";
                break;
            case 133:
                action = "seat/map";
                break;
            case 134:
                action = "barrage/add";
                break;
            case 135:
                action = "barrage/movie";
                break;
            case 136:
                action = "movieticket/error";
                break;
            case 138:
                action = "business/insert";
                break;
            case 139:
                action = "business/secondhand";
                break;
            case 140:
                action = "recommend/plays_del";
                break;
            case 141:
                action = "logs/report_user_state";
                break;
            case 142:
                action = "Playinfo/coupon";
                break;
            case 143:
                action = "Weixinpay/weixinpay";
                break;
            case 144:
                action = "clienttask/get_komovie_add_order_data";
                break;
            case 145:
                action = "user/exchange_cdkey";
                break;
            case 146:
                action = "movieticket/meigonghepay";
                break;
            case 147:
                action = "movieticket/unsetordercdkeyid";
                break;
            case 148:
                action = "adconfig/index";
                break;
            case 150:
                action = "Splashscreen/index";
                break;
            case 151:
                action = "h5userticket/save_order_file";
                break;
            case 152:
                action = "weipiao/weipiaoEnaiUrl";
                break;
            case 163:
                action = "addcontent/compare_playtime";
                break;
            case 164:
                action = "movieticket/get_order_status";
                break;
        }

        // A null action, from an unmapped code, appends nothing, so the base is used as it is.
        if (action != null) {
            url.append(action);
        }
        // Picks '?' when the URL has no query yet and '&' when it already has one, and versioned
        // codes always get '?'. Legacy code 1 ends in .action, so it gets '?'. Legacy code 15 ends
        // with its contact value and gets '&', giving ...contact=x&platform=sdk..., unless that
        // encoded contact itself ends in .action or .php.
        if (url.toString().endsWith(".action") || url.toString().endsWith(".php") || getApiVersion(apiCode) == 1 || getApiVersion(apiCode) == 2 || getApiVersion(apiCode) == 3) {
            url.append("?");
        } else {
            url.append("&");
        }

        // getCommonParams is cached after its first build, so every URL shares the same trailing
        // query.
        return url.append(ExtraParams.getCommonParams()).toString();
    }

    /**
     * 根据不同的请求方式，返回不同的键值
     */
    public static String buildParams(int apiCode, Object... params) {
        // Versioned codes get a body from SafeUtils.signParams over all arguments. Legacy codes
        // send only the first argument as text, so they need at least one argument, and a null
        // becomes the text null.
        StringBuffer temp = new StringBuffer();
        if (getApiVersion(apiCode) == 1 || getApiVersion(apiCode) == 2 || getApiVersion(apiCode) == 3) {
            temp.append(SafeUtils.signParams(params));
        } else {
            temp.append(params[0]);
        }
        return temp.toString();
    }

    /**
     * Scans v1Codes, then v2Codes, then v3Codes and returns the version of the first array that
     * holds the code, so a code listed twice would get the lower version. A result of -1 means
     * none, and every caller treats that as the legacy API. For example, 24 is absent from the
     * first two arrays and is found in v3Codes, giving 3.
     */
    public static int getApiVersion(int apiCode) {
        for (int i = 0; i < v1Codes.length; i++) {
            if (apiCode == v1Codes[i]) {
                return 1;
            }
        }
        for (int i = 0; i < v2Codes.length; i++) {
            if (apiCode == v2Codes[i]) {
                return 2;
            }
        }
        for (int i = 0; i < v3Codes.length; i++) {
            if (apiCode == v3Codes[i]) {
                return 3;
            }
        }
        return -1;
    }

}
