package ru.ag.stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stands in for the service's web front end that the web shell app (webapp/, R.string.url) loads
 * into its WebView. Mounted at /web/ on the stub server. It serves the page in resources/web/,
 * which calls the bridges the app installs (AndroidFunctions, AndroidPushManager, DeepLink,
 * PushToken) and defines the page functions the app calls. A device that comes without a deviceId
 * cookie is given one, the id of the device_serial it sent (or a new one).
 */
public final class WebFrontEnd {
    private static final String ROOT = "web/";

    private WebFrontEnd() {
    }

    public static HttpHandler handler() {
        return WebFrontEnd::handle;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String name = path.replaceFirst("^.*?/web/?", "");
            if (name.isEmpty()) name = "index.html";
            InputStream in = name.contains("..") ? null : WebFrontEnd.class.getClassLoader().getResourceAsStream(ROOT + name);
            if (!"GET".equals(exchange.getRequestMethod()) || in == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body;
            try (in) {
                body = in.readAllBytes();
            }
            String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
            if (name.equals("index.html") && !cookies.contains("deviceId=")) {
                String serial = query(exchange.getRequestURI().getRawQuery(), "device_serial");
                String id = serial == null || serial.isEmpty() ? UUID.randomUUID().toString() : serial;
                exchange.getResponseHeaders().add("Set-Cookie", "deviceId=" + id + "; Path=/; Max-Age=31536000");
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(name));
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String query(String raw, String key) {
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (name.endsWith(".css")) return "text/css; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }
}
