/*
 * The stand-in server (stubs/server): one HTTP server on 127.0.0.1:80 and one HTTPS server on
 * 127.0.0.1:443 that answer for every host the app names (stubs/hosts maps them here). Each Route
 * answers the requests of one service, computed from RailData; anything else is a 404.
 * Tests and the start call RailServer.start() in their own JVM.
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RailServer {

    /** One service: answers its requests and returns true, or returns false to let another try. */
    public interface Route {
        boolean answer(HttpExchange exchange, String host, String path) throws IOException;
    }

    private static boolean started;

    private final List<Route> routes = new ArrayList<>();

    private RailServer(RailData data) {
        routes.add(new ConfirmtktRoute(data));
        routes.add(new TrainSearchRoute(data));
        routes.add(new ScheduleRoute(data));
        routes.add(new LiveStatusRoute(data));
        routes.add(new PromoRoute(data));
        routes.add(new IndianRailRoute(data));
        routes.add(new MntesRoute(data));
    }

    /** Starts both servers once per JVM; a server some other class loader started keeps serving. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        RailServer server = new RailServer(RailData.load());
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", server::handle);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", server::handle);
            https.start();
        } catch (BindException alreadyServing) {
            // started by this JVM's other class loader
        }
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.tls.keystore", "target/tls/server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        // the default provider: inside Robolectric that is Conscrypt, and SunJSSE must not be named
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").trim().toLowerCase();
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                if (route.answer(exchange, host, path)) {
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found: " + host + path);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query parameters of the request URL. */
    public static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    /** The url-encoded form in the request body. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        return decode(body.toString(StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
