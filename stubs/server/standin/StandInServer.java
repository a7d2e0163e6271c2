/*
 * Stand-in server for tests and local runs (not the real service): one JDK HttpServer on one port that
 * serves every host the app names. The app keeps each URL's path and takes scheme, host and port from
 * the system property wenda.server, so the paths below are all it needs to tell the services apart.
 * Each service is a handler class beside this one and keeps its state in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private final HttpServer http;
    /** One thread a request, so a slow or half-open connection does not hold up the others. */
    private final ExecutorService workers = Executors.newCachedThreadPool();
    public final WendaApi wenda = new WendaApi();
    public final UserCenterApi userCenter = new UserCenterApi();

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", wenda);
        http.createContext("/list/get", new PushServer.IpList());
        http.createContext("/api.php", new PassportApi());
        http.createContext("/voice", new SpeechApi());
        http.createContext("/intf.php", userCenter);
    }

    public StandInServer start() {
        http.setExecutor(workers);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        workers.shutdown();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the wenda.server property. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Query and urlencoded form parameters of a request. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(ex), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    static void parse(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the server alone: java standin.StandInServer [port], then -Dwenda.server=http://127.0.0.1:port. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        server.wenda.push = new PushServer(com.qihoo360.wenda.push.MiopClient.PORT).start();
        System.out.println("stand-in server at " + server.url());
    }
}
