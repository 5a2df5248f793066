/*
 * Local replacement for the live player's data servers that can't be had (remote config, stream
 * list, HLS session, who-am-I proxy check, time zone, EPG, restrictions, ad-slot lists, ad
 * injections, statistics tracking) and for the media they hand out: per CDN a live HLS window of
 * the channel's video variants (TsVideo), and a short replacement stream of packed audio segments
 * (silent AAC, each led by its ID3 timestamp). Every answer is computed from the request, the clock and PlayerData; every request is
 * recorded. Mounted at /player/.
 */
package ru.ag.stubs.player;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Map;
import java.util.UUID;
import ru.ag.stubs.StubServer;

import static ru.ag.stubs.StubServer.match;

public final class PlayerApi implements HttpHandler {
    public static final String PATH = "/player/";
    static final long SEGMENT_MS = 1600;
    private static final int FRAMES = 75;
    private static final int WINDOW = 6;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] SILENT_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x4C, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};
    private static final byte[] PRIV_OWNER = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.US_ASCII);
    private static PlayerData data = new PlayerData();

    public static HttpHandler handler() {
        return new PlayerApi();
    }

    public static synchronized PlayerData data() {
        return data;
    }

    /** Back to the data file, with nothing recorded. */
    public static synchronized void reset() {
        data = new PlayerData();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServer.query(ex);
        PlayerData d = data();
        synchronized (d) {
            d.hits.add(new PlayerData.Hit(path, q));
        }
        String base = StubServer.base(ex);
        Object reply;
        String[] g;
        synchronized (d) {
            if ((g = match(path, "/player/config/(\\w+)")) != null) reply = envelope("config", d.config(g[1]));
            else if ((g = match(path, "/player/streams/(\\w+)")) != null) reply = streams(d, g[1], q.get("orbit"));
            else if ((g = match(path, "/player/session/(\\w+)")) != null) reply = session(d);
            else if (path.equals("/player/whoami")) reply = whoami(ex);
            else if (path.equals("/player/timezone")) reply = timezone(d);
            else if ((g = match(path, "/player/epg/(\\w+)")) != null) reply = epg(d.channel(g[1]), g[1]);
            else if ((g = match(path, "/player/restrictions/(\\w+)")) != null) reply = restrictions(d.channel(g[1]));
            else if ((g = match(path, "/player/injections/(\\w+)")) != null) reply = injections(d.channel(g[1]));
            else if ((g = match(path, "/player/adlist/(\\w+)")) != null) reply = envelope(null, d.channel(g[1]).get("adlist"));
            else if (path.equals("/player/track")) reply = new byte[0];
            else if ((g = match(path, "/player/media/replacement(\\d*)\\.(m3u8|aac)")) != null) reply = replacement(g);
            else if ((g = match(path, "/player/media/(\\w+)/(\\w+)/(master\\.m3u8|(\\w+)/(live\\.m3u8|\\d+\\.ts))")) != null) reply = media(d, g, q);
            else reply = 404;
        }
        if (reply instanceof Integer status) {
            StubServer.send(ex, status, "text/plain", new byte[0]);
        } else if (reply instanceof byte[] bytes) {
            StubServer.send(ex, bytes.length == 0 ? 204 : 200, path.endsWith(".ts") ? "video/mp2t" : "audio/aac", bytes);
        } else if (reply instanceof String text) {
            StubServer.send(ex, 200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
        } else {
            String json = GSON.toJson((JsonElement) reply).replace("{base}", base).replace("{ch}", channelOf(path));
            StubServer.send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String channelOf(String path) {
        String[] parts = path.split("/");
        return parts.length > 3 ? parts[3] : "";
    }

    private static JsonObject envelope(String key, JsonElement value) {
        JsonObject result = new JsonObject(), out = new JsonObject();
        if (key == null) {
            out.add("result", value);
        } else {
            result.add(key, value);
            out.add("result", result);
        }
        return out;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** One item per CDN of the channel (channel_one layout), with the viewer's place and time zone offset. */
    private static JsonObject streams(PlayerData d, String ch, String orbit) {
        JsonObject c = d.channel(ch), out = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonElement cdn : c.getAsJsonArray("cdns")) {
            JsonObject item = new JsonObject();
            item.addProperty("hls", "{base}/player/media/" + ch + "/" + cdn.getAsString() + "/master.m3u8"
                    + (orbit != null ? "?orbit=" + orbit : ""));
            items.add(item);
        }
        out.add("items", items);
        out.addProperty("geo", PlayerData.str(c, "geo"));
        out.addProperty("country", PlayerData.str(c, "country"));
        out.addProperty("hls_timestamp_delta", 0);
        out.addProperty("client_timezone_delta",
                ZoneId.of(d.viewerTimezone).getRules().getOffset(Instant.ofEpochMilli(now())).getTotalSeconds());
        return out;
    }

    private static JsonObject session(PlayerData d) {
        String token = UUID.randomUUID().toString().replace("-", "");
        d.sessions.add(token);
        JsonObject out = new JsonObject();
        out.addProperty("session", token);
        return out;
    }

    /** A request that came through a proxy (it says so in Via or X-Forwarded-For) is to be blocked. */
    private static JsonObject whoami(HttpExchange ex) {
        JsonObject result = new JsonObject();
        result.addProperty("block_user", ex.getRequestHeaders().containsKey("Via")
                || ex.getRequestHeaders().containsKey("X-Forwarded-For"));
        return envelope(null, result);
    }

    private static JsonObject timezone(PlayerData d) {
        JsonObject result = new JsonObject();
        result.addProperty("timezone", d.viewerTimezone);
        return envelope(null, result);
    }

    /** The programmes from three hours before now to six hours after, cycling from midnight UTC. */
    private static JsonObject epg(JsonObject c, String ch) {
        long nowSec = now() / 1000, len = c.get("programme_minutes").getAsLong() * 60;
        JsonArray kinds = c.getAsJsonArray("programmes"), programmes = new JsonArray();
        for (long slot = (nowSec - 3 * 3600) / len; slot * len < nowSec + 6 * 3600; slot++) {
            JsonObject kind = kinds.get((int) (slot % kinds.size())).getAsJsonObject(), p = new JsonObject();
            p.addProperty("id", slot);
            p.addProperty("begin_ts", slot * len);
            p.addProperty("end_ts", (slot + 1) * len);
            p.addProperty("begin_unrounded_ts", slot * len);
            p.addProperty("end_unrounded_ts", (slot + 1) * len);
            p.addProperty("title", kind.get("title").getAsString());
            p.add("project_id", kind.get("project_id"));
            p.addProperty("project_id_in_contractor_epg", "p" + kind.get("project_id").getAsString());
            p.add("season_id", kind.get("season_id"));
            p.addProperty("season_id_in_contractor_epg", "s" + kind.get("season_id").getAsString());
            p.add("advertisement_allowed", kind.get("ads"));
            JsonObject category = new JsonObject(), episode = new JsonObject();
            category.addProperty("id", kind.get("project_id").getAsInt() % 100);
            category.addProperty("title", kind.get("category").getAsString());
            category.addProperty("category_id_in_contractor_epg", kind.get("category").getAsString());
            p.add("categories", one(category));
            episode.addProperty("id", slot);
            episode.addProperty("num", String.valueOf(slot % 100));
            p.add("episodes", one(episode));
            programmes.add(p);
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", Integer.parseInt(ch.replaceAll("\\D", "0")));
        out.addProperty("channel_id_in_contractor_epg", "ch" + ch);
        out.addProperty("current_ts", nowSec);
        out.addProperty("timezone_sec", 0);
        out.addProperty("title", c.get("title").getAsString());
        out.add("programmes", programmes);
        return out;
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** The restriction windows that touch the hour before or after now. */
    private static JsonObject restrictions(JsonObject c) {
        long nowSec = now() / 1000;
        JsonArray near = new JsonArray();
        if (c.has("restrictions")) {
            for (JsonElement e : c.getAsJsonArray("restrictions")) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("end_ts").getAsLong() > nowSec - 3600 && w.get("begin_ts").getAsLong() < nowSec + 3600) near.add(w);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("current_ts", nowSec);
        out.add("restrictions", near);
        return out;
    }

    /** The breaks added to the schedule, then the periodic ones around now. */
    private static JsonObject injections(JsonObject c) {
        long nowSec = now() / 1000, period = c.get("break_period_sec").getAsLong(), len = c.get("break_sec").getAsLong();
        JsonArray list = new JsonArray();
        if (c.has("breaks")) {
            for (JsonElement e : c.getAsJsonArray("breaks")) {
                JsonObject b = e.getAsJsonObject();
                list.add(injection(b.get("start").getAsLong(), b.get("duration").getAsLong()));
            }
        }
        for (long k = nowSec / period - 1; k <= nowSec / period + 1; k++) list.add(injection(k * period, len));
        JsonObject out = new JsonObject();
        out.add("ad_injections", list);
        return out;
    }

    private static JsonObject injection(long start, long duration) {
        JsonObject o = new JsonObject();
        o.addProperty("start", start);
        o.addProperty("duration", duration);
        o.addProperty("end", start + duration);
        return o;
    }

    /**
     * The live window of a CDN of the channel: a master playlist of the video variants, each with
     * its live playlist and segments; 503 while the CDN is down, 403 without a session token the
     * session server gave.
     */
    private static Object media(PlayerData d, String[] g, Map<String, String> q) {
        JsonObject c = d.channel(g[1]);
        if (c.has("down_cdns") && c.getAsJsonArray("down_cdns").contains(new com.google.gson.JsonPrimitive(g[2]))) return 503;
        if (!d.sessions.contains(q.getOrDefault("s", ""))) return 403;
        String query = "?" + (q.containsKey("orbit") ? "orbit=" + q.get("orbit") + "&" : "") + "s=" + q.get("s");
        if (g[4] == null) {
            StringBuilder master = new StringBuilder("#EXTM3U\n");
            for (Map.Entry<String, JsonElement> v : c.getAsJsonObject("variants").entrySet()) {
                JsonObject variant = v.getValue().getAsJsonObject();
                master.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(variant.get("bandwidth").getAsInt())
                        .append(",RESOLUTION=").append(variant.get("width").getAsInt()).append('x').append(variant.get("height").getAsInt())
                        .append(",CODECS=\"avc1.42c01e\"\n").append(v.getKey()).append("/live.m3u8").append(query).append('\n');
            }
            return master.toString();
        }
        JsonObject variant = c.getAsJsonObject("variants").getAsJsonObject(g[4]);
        if (variant == null) return 404;
        if (g[5].equals("live.m3u8")) {
            long last = now() / SEGMENT_MS - 1;
            return playlist(last - WINDOW + 1, WINDOW, ".ts" + query, false);
        }
        return TsVideo.segment(Long.parseLong(g[5].replace(".ts", "")), SEGMENT_MS,
                variant.get("width").getAsInt(), variant.get("height").getAsInt());
    }

    /** The replacement shown during a restriction: two segments, the whole stream, played in a loop. */
    private static Object replacement(String[] g) {
        return g[2].equals("m3u8") ? playlist(0, 2, ".aac", true) : segment(Long.parseLong(g[1]));
    }

    /** Segments first .. first+count-1, named by number and the suffix (extension and query). */
    private static String playlist(long first, int count, String suffix, boolean vod) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n");
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (vod) sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        else sb.append("#EXT-X-PROGRAM-DATE-TIME:").append(Instant.ofEpochMilli(first * SEGMENT_MS)).append('\n');
        for (long n = first; n < first + count; n++) {
            sb.append("#EXTINF:1.600,\n").append(vod ? "replacement" : "").append(n).append(suffix).append('\n');
        }
        if (vod) sb.append("#EXT-X-ENDLIST\n");
        return sb.toString();
    }

    /** Segment n: its 90 kHz start time (n * 1.6 s, 33 bits) in an ID3 PRIV frame, then 1.6 s of silence. */
    static byte[] segment(long n) {
        int frame = PRIV_OWNER.length + 8;
        ByteBuffer b = ByteBuffer.allocate(20 + frame + FRAMES * SILENT_FRAME.length);
        b.put("ID3".getBytes(StandardCharsets.US_ASCII)).put((byte) 4).put((byte) 0).put((byte) 0).putInt(10 + frame);
        b.put("PRIV".getBytes(StandardCharsets.US_ASCII)).putInt(frame).putShort((short) 0);
        b.put(PRIV_OWNER).putLong(n * SEGMENT_MS * 90 & 0x1FFFFFFFFL);
        return silence(b, FRAMES).array();
    }

    /** Silent AAC frames of 1024 samples at 48 kHz each. */
    public static ByteBuffer silence(ByteBuffer b, int frames) {
        for (int i = 0; i < frames; i++) b.put(SILENT_FRAME);
        return b;
    }
}
