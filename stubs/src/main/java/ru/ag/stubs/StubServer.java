/*
 * Local replacements for the servers the apps call that can't be had here, on one JDK HttpServer.
 * Each replacement is one context (or a few path prefixes) registered in start(): the TV API
 * server (TvApi: /v2, /media, /img, /docs, /metrics), the player's data servers (PlayerApi:
 * /player), the ad servers (AdServer: /ads) and the web shell's front end (WebFrontEnd: /web/).
 * Further replacements are added as one more createContext line each.
 */
package ru.ag.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import ru.ag.stubs.ads.AdServer;
import ru.ag.stubs.player.PlayerApi;

public final class StubServer {
    private static HttpServer server;
    private static TvApi tvApi;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls return the port of the running one. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return port();
        tvApi = new TvApi();
        HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
        for (String path : TvApi.PATHS) s.createContext(path, tvApi);
        s.createContext(PlayerApi.PATH, PlayerApi.handler());
        s.createContext(AdServer.PATH, AdServer.handler());
        s.createContext("/web/", ru.ag.stubs.web.WebFrontEnd.handler());
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        return port();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    public static synchronized int port() {
        return server.getAddress().getPort();
    }

    /** The TV API replacement of the running server (its recorded hits, reset()). */
    public static synchronized TvApi tvApi() {
        return tvApi;
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.getInteger("stubs.port", 8089));
        System.out.println("Stub servers on http://localhost:" + port + " (TV API: http://localhost:" + port + "/v2)");
    }

    /** http://host:port as the client addressed this server: absolute URLs handed out point back here. */
    public static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
    }

    /** Query parameters, decoded where they are valid percent-encoding and taken raw otherwise. */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The groups of the regex (group 0 the whole text) when it matches all of the text, else null. */
    public static String[] match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
        return g;
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}
