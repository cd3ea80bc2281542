/*
 * Sends a form-encoded POST over HttpURLConnection and reads the whole reply as UTF-8 text. Every
 * failure turns into null, so a caller only needs a null check to tell a failed call from an
 * answer.
 */
package movie.coolsoft.com.manmlib.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class NetUtils {

    /** The old LightAppSystem backend, whose body is the caller's own text. */
    public static final int REQUEST_TYPE_LEGACY = 0;
    /** The index.php/api/vN backend, whose body is signed key, value pairs. */
    public static final int REQUEST_TYPE_VERSIONED = 1;

    /**
     * POSTs the body to the url as a form and gives back the answer's text, or null when the
     * request fails or the server does not answer 200.
     */
    public static String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and each read may wait up to 15 s apiece, so one call can block well past
            // 15 s; it must not run on the main thread.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, gives null, and the body is
            // then not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, after the return value has been worked out.
                conn.disconnect();
            }
        }
    }
}
