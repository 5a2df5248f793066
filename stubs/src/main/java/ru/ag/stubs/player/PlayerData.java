/*
 * Local replacement for the live player's data servers that can't be had: the state they answer
 * from, seeded from player/player.json, and what they recorded. A channel's settings are the
 * file's "default" with the channel's own entries over it; tests and the servers change them in
 * memory.
 */
package ru.ag.stubs.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayerData {
    /** One request the player's servers recorded: its path and query. */
    public record Hit(String path, Map<String, String> query) {
    }

    private final JsonObject seed;
    private final Map<String, JsonObject> channels = new HashMap<>();
    final Set<String> sessions = new HashSet<>();
    final List<Hit> hits = new ArrayList<>();
    String viewerTimezone;

    PlayerData() {
        seed = JsonParser.parseReader(new InputStreamReader(
                PlayerData.class.getResourceAsStream("/player/player.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        viewerTimezone = seed.get("viewer_timezone").getAsString();
    }

    /** The channel's settings (created from the seed on first use); changes stay for the server's life. */
    public synchronized JsonObject channel(String id) {
        return channels.computeIfAbsent(id, key -> {
            JsonObject merged = seed.getAsJsonObject("default").deepCopy();
            JsonObject own = seed.getAsJsonObject("channels").getAsJsonObject(key);
            if (own != null) own.entrySet().forEach(e -> merged.add(e.getKey(), e.getValue().deepCopy()));
            return merged;
        });
    }

    /** The remote config entry of the channel, for changing what the player is told. */
    public JsonObject config(String id) {
        return channel(id).getAsJsonObject("config");
    }

    /** Marks a CDN of the channel as down (its media answer 503) or up again. */
    public synchronized void setCdnDown(String id, String cdn, boolean down) {
        JsonArray list = channel(id).has("down_cdns") ? channel(id).getAsJsonArray("down_cdns") : new JsonArray();
        list.remove(new com.google.gson.JsonPrimitive(cdn));
        if (down) list.add(cdn);
        channel(id).add("down_cdns", list);
    }

    /** Adds a restriction window (epoch seconds) in which the channel may be shown only outside these countries. */
    public synchronized void addRestriction(String id, long beginSec, long endSec, String... forbiddenCountries) {
        JsonObject window = new JsonObject();
        window.addProperty("begin_ts", beginSec);
        window.addProperty("end_ts", endSec);
        JsonArray forbidden = new JsonArray();
        for (String c : forbiddenCountries) forbidden.add(c);
        window.add("forbidden_countries", forbidden);
        window.addProperty("broadcasting_allowed", true);
        array(id, "restrictions").add(window);
    }

    public synchronized void clearRestrictions(String id) {
        channel(id).add("restrictions", new JsonArray());
    }

    /** Adds an ad break (epoch seconds of stream time) to the channel's ad-injection schedule. */
    public synchronized void addBreak(String id, long startSec, long durationSec) {
        JsonObject b = new JsonObject();
        b.addProperty("start", startSec);
        b.addProperty("duration", durationSec);
        array(id, "breaks").add(b);
    }

    public synchronized void setViewerTimezone(String timezone) {
        viewerTimezone = timezone;
    }

    /** The recorded requests whose path starts with the prefix, in order. */
    public synchronized List<Hit> hits(String pathPrefix) {
        return hits.stream().filter(h -> h.path().startsWith(pathPrefix)).toList();
    }

    synchronized JsonArray array(String id, String key) {
        JsonObject ch = channel(id);
        if (!ch.has(key)) ch.add(key, new JsonArray());
        return ch.getAsJsonArray(key);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
