package movie.coolsoft.com.manmlib;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import movie.coolsoft.com.manmlib.api.Api;

/**
 * A stand-in for the ticket backend on 127.0.0.1, reached as the JDK's HTTP proxy so that the
 * URLs in the code stay as written. It records each request (its URL and body) and sends back
 * {@link #answer}.
 */
public class StandInBackend implements AutoCloseable {

    public final List<String[]> requests = new CopyOnWriteArrayList<>();
    public volatile String answer = "{}";
    private final HttpServer server;

    public StandInBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new String[]{exchange.getRequestURI().toString(), body});
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** An answer carrying result and the sign the backend gives it. */
    public static String signed(String result) throws Exception {
        return "{\"error\":\"0\",\"result\":" + result + ",\"sign\":\"" + md5(result + Api.signKey) + "\"}";
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
