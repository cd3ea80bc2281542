/*
 * Runs a local HTTPS server and a CONNECT tunnel for tests. Setting the JDK's https proxy
 * properties to the tunnel makes every HttpsURLConnection reach this server, whatever host its URL
 * names. A self-signed certificate for the backend's host names, trusted through the default SSL
 * socket factory, lets the TLS and host name checks pass. Each request's URL and body are
 * recorded, and every reply is the current answer text.
 */
package movie.coolsoft.com.manmlib;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import movie.coolsoft.com.manmlib.api.Api;

/**
 * A stand-in for the ticket backend on 127.0.0.1, reached through a tunnel set as the JDK's
 * https proxy so that the URLs in the code stay as written. It answers over TLS with a
 * certificate made for the backend's hosts, which the JDK is told to trust. It records each
 * request (its URL and body) and sends back {@link #answer}.
 */
public class StandInBackend implements AutoCloseable {

    /**
     * Made once per JVM and shared by every instance.
     */
    private static SSLContext tls;

    /**
     * Server threads write here while the test thread reads, hence a copy-on-write list.
     */
    public final List<String[]> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile, so a change made by the test is seen by the server threads.
     */
    public volatile String answer = "{}";
    private final HttpsServer server;
    private final ServerSocket tunnel;

    public StandInBackend() throws Exception {
        // Port 0 lets the system pick a free port; the tunnel learns it later from getAddress.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The URL is rebuilt from the Host header, so it names the host the client asked for
            // rather than 127.0.0.1.
            requests.add(new String[]{"https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI(), body});
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::tunnel).start();
        // From here on, https requests in this JVM go through the tunnel until close.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** A key and certificate for the backend's hosts, made once by the JDK's keytool. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            // Only a free name is wanted; the empty file is removed so that keytool writes a new
            // store at that path.
            File store = File.createTempFile("backend", ".p12");
            store.delete();
            // The SAN entries make the certificate valid for the backend's two host names, so the
            // default host name check passes; the certificate is valid for two days.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "RSA", "-dname", "CN=backend", "-validity", "2", "-keystore", store.getPath(),
                    "-storepass", "backend", "-ext", "SAN=dns:webapi.backend.example,dns:webapi2.backend.example")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "backend".toCharArray());
            }
            store.delete();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "backend".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same store serves as both key source and trust source, so clients using this
            // context trust this self-signed certificate.
            trust.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            // Every HttpsURLConnection opened afterwards uses this factory and so accepts the
            // certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        return tls;
    }

    /** Answers each CONNECT and then joins the client to the server, byte for byte. */
    private void tunnel() {
        while (true) {
            Socket client;
            try {
                // accept throws once close has closed the socket, which ends the loop.
                client = tunnel.accept();
            } catch (IOException e) {
                return;
            }
            new Thread(() -> {
                try (Socket from = client; Socket to = new Socket("127.0.0.1", server.getAddress().getPort())) {
                    InputStream in = from.getInputStream();
                    // Reads one byte at a time and keeps the last four in an int, so the loop
                    // stops at CR LF CR LF (0x0d0a0d0a), the end of the CONNECT headers. No byte
                    // after them is taken from the stream that is copied on.
                    for (int last = 0; last != 0x0d0a0d0a; ) {
                        int b = in.read();
                        // End of stream before the headers end drops the connection.
                        if (b < 0) {
                            return;
                        }
                        last = last << 8 | b;
                    }
                    from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // One thread copies client to server while this thread copies server to
                    // client; leaving the try closes both sockets.
                    new Thread(() -> {
                        try {
                            in.transferTo(to.getOutputStream());
                        } catch (IOException ignored) {
                        }
                    }).start();
                    to.getInputStream().transferTo(from.getOutputStream());
                } catch (IOException ignored) {
                }
            }).start();
        }
    }

    /** An answer carrying result and the sign the backend gives it. */
    public static String signed(String result) throws Exception {
        // The sign is the MD5 of result's raw text plus Api.signKey. SafeUtils.verifySign hashes
        // the text optString gives for the parsed member, so the two agree only when result is
        // written that same way.
        return "{\"error\":\"0\",\"result\":" + result + ",\"sign\":\"" + md5(result + Api.signKey) + "\"}";
    }

    /**
     * Gives the same lower-case hex MD5 that SafeUtils uses, made public for tests.
     */
    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public void close() throws IOException {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
        tunnel.close();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
