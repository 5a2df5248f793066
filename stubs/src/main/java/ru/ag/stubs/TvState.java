/*
 * Local replacement for the TV API server that can't be had: its in-memory state, seeded from
 * tvapi/data.json, the access rules (subscriptions, profile age limit) and the JSON views the
 * endpoints hand out for a user. "{base}" in any string is replaced by this server's address
 * when a reply is sent.
 */
package ru.ag.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class TvState {
    record Session(JsonObject user, String deviceId) {
    }

    final JsonObject data;
    final Map<String, Session> tokens = new HashMap<>();
    /** stat id handed out with a stream → [user id, content] */
    final Map<String, String[]> statIds = new HashMap<>();
    final List<TvApi.StatHit> statHits = new ArrayList<>();
    final List<TvApi.MetricsHit> metricsHits = new ArrayList<>();
    final Map<String, String> otps = new HashMap<>();
    private int nextId = 5000;

    TvState() {
        try (Reader r = new InputStreamReader(TvState.class.getResourceAsStream("/tvapi/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    // ---- small JSON helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> res = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) res.add(e.getAsJsonObject());
        return res;
    }

    static boolean contains(JsonObject o, String key, String id) {
        if (o == null || !o.has(key)) return false;
        for (JsonElement e : o.getAsJsonArray(key)) if (e.getAsString().equals(id)) return true;
        return false;
    }

    static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop) c.remove(k);
        return c;
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static String nowIso() {
        return Instant.now().toString().replaceAll("\\.\\d+", "");
    }

    List<JsonObject> list(String table) {
        return objs(data, table);
    }

    JsonObject find(String table, String id) {
        return find(list(table), id);
    }

    static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (str(o, "id").equals(id)) return o;
        return null;
    }

    JsonObject userBy(String key, String value) {
        for (JsonObject u : list("users")) if (str(u, key).equals(value)) return u;
        return null;
    }

    // ---- access rules

    /** The user's subscriptions that have not ended; without paused ones when activeOnly. */
    List<JsonObject> subscriptions(JsonObject u, boolean activeOnly) {
        List<JsonObject> res = new ArrayList<>();
        String now = nowIso();
        for (JsonObject s : objs(u, "subscriptions"))
            if (str(s, "end_at").compareTo(now) > 0 && !(activeOnly && s.get("is_paused").getAsBoolean())) res.add(s);
        return res;
    }

    /** True when a subscribed packet lists id under key ("channels" or "videos" = VOD sources). */
    boolean holds(JsonObject u, String key, String id, boolean activeOnly) {
        for (JsonObject s : subscriptions(u, activeOnly))
            if (contains(find("packets", str(s, "packet_id")), key, id)) return true;
        return false;
    }

    JsonObject tariff(JsonObject u) {
        for (JsonObject s : subscriptions(u, false)) {
            JsonObject p = find("packets", str(s, "packet_id"));
            if (p.get("base").getAsBoolean()) return p;
        }
        return null;
    }

    /** Highest content age the selected profile may see. */
    int maxAge(JsonObject u) {
        JsonObject up = find(objs(u, "profiles"), str(u, "selected_profile"));
        JsonObject preset = up == null ? null : find("profiles", str(up, "profile_id"));
        return preset != null && preset.has("max_age") ? preset.get("max_age").getAsInt() : 100;
    }

    boolean ageOk(JsonObject u, JsonObject content) {
        return content.get("age").getAsInt() <= maxAge(u);
    }

    /** Why the user may not watch the channel, or null. */
    String channelDenied(JsonObject u, JsonObject ch) {
        String id = str(ch, "id");
        if (!holds(u, "channels", id, true))
            return holds(u, "channels", id, false) ? "Подписка на канал приостановлена" : "Канал не входит в ваши подписки";
        return ageOk(u, ch) ? null : "Канал недоступен в этом профиле";
    }

    String videoDenied(JsonObject u, JsonObject v) {
        if (!holds(u, "videos", str(v, "source_id"), true))
            return "Фильм доступен по подписке на «" + str(find("sources", str(v, "source_id")), "title") + "»";
        return ageOk(u, v) ? null : "Фильм недоступен в этом профиле";
    }

    /** Why the user can't buy the packet now, or null. */
    String buyDenied(JsonObject u, JsonObject p, double balance) {
        if (p == null) return "Нет такого пакета";
        for (JsonObject s : subscriptions(u, false))
            if (str(s, "packet_id").equals(str(p, "id"))) return "Пакет «" + str(p, "name") + "» уже подключён";
        if (!p.get("base").getAsBoolean() && !contains(tariff(u), "available", str(p, "id")))
            return "Пакет «" + str(p, "name") + "» подключается только к тарифу, в котором он доступен";
        if (balance < p.get("price").getAsDouble()) return "Недостаточно средств на счёте";
        return null;
    }

    // ---- schedule, generated from each channel's lineup for every local day of the range

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d.MM.yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    List<JsonObject> schedule(JsonObject ch, long start, long end) {
        List<JsonObject> res = new ArrayList<>();
        ZoneId zone = ZoneId.systemDefault();
        JsonArray lineup = ch.getAsJsonArray("lineup");
        LocalDate last = Instant.ofEpochSecond(end).atZone(zone).toLocalDate();
        for (LocalDate day = Instant.ofEpochSecond(start).atZone(zone).toLocalDate(); !day.isAfter(last); day = day.plusDays(1)) {
            long t = day.atStartOfDay(zone).toEpochSecond(), dayEnd = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
            for (int i = 0; t < dayEnd; i++) {
                JsonArray slot = lineup.get(i % lineup.size()).getAsJsonArray();
                long duration = Math.min(slot.get(1).getAsLong(), dayEnd - t);
                if (t + duration > start && t < end)
                    res.add(entry(ch, find("programs", slot.get(0).getAsString()), t, duration, day.toEpochDay() + i));
                t += duration;
            }
        }
        return res;
    }

    private JsonObject entry(JsonObject ch, JsonObject program, long t, long duration, long k) {
        List<JsonObject> episodes = objs(program, "episodes");
        JsonObject e = new JsonObject(), p = new JsonObject();
        e.addProperty("id", str(ch, "id") + "-" + t);
        e.addProperty("date", Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).format(DAY));
        e.addProperty("time", Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).format(TIME));
        e.addProperty("channel_id", ch.get("id").getAsInt());
        e.addProperty("duration", duration);
        e.addProperty("timestamp", t);
        p.add("id", program.get("id"));
        p.add("title", program.get("title"));
        p.add("age", program.get("age"));
        p.add("cover", program.get("cover"));
        e.add("program", p);
        e.addProperty("is_catchup_available", !program.has("catchup") || program.get("catchup").getAsBoolean());
        e.add("episode", episodes.get((int) (k % episodes.size())).deepCopy());
        return e;
    }

    JsonObject entryAt(JsonObject ch, long t) {
        return schedule(ch, t, t + 1).get(0);
    }

    // ---- views

    JsonObject channel(JsonObject u, JsonObject ch) {
        JsonObject o = copy(ch, "lineup"), now = entryAt(ch, Instant.now().getEpochSecond()), sched = new JsonObject();
        sched.add("program", now.get("program"));
        sched.add("episode", now.get("episode"));
        o.add("schedule", sched);
        if (u != null) {
            String denied = channelDenied(u, ch);
            o.addProperty("is_available", denied == null);
            o.add("access_errors", new JsonArray());
            if (denied != null) o.getAsJsonArray("access_errors").add(denied);
            JsonObject fav = favorite(u, "channel_id", str(ch, "id"));
            JsonObject favRef = new JsonObject();
            if (fav != null) favRef.addProperty("id", str(fav, "id"));
            o.add("favorite", fav == null ? JsonNull.INSTANCE : favRef);
        }
        return o;
    }

    JsonObject favorite(JsonObject u, String key, String id) {
        for (JsonObject f : objs(u, "favorites")) if (str(f, key).equals(id)) return f;
        return null;
    }

    JsonObject packet(JsonObject p, boolean nested) {
        JsonObject o = copy(p, "agreement_text", "channels", "videos", "available");
        o.addProperty("agreement", p.has("agreement_text") ? "{base}/docs/packets/" + str(p, "id") + ".txt" : "");
        JsonArray channels = new JsonArray(), videos = new JsonArray(), available = new JsonArray();
        for (JsonElement id : p.getAsJsonArray("channels")) channels.add(channel(null, find("channels", id.getAsString())));
        for (JsonElement id : p.getAsJsonArray("videos")) videos.add(find("sources", id.getAsString()));
        if (!nested) for (JsonElement id : p.getAsJsonArray("available")) available.add(packet(find("packets", id.getAsString()), true));
        o.add("channels", channels);
        o.add("videos", videos);
        o.add("available", available);
        return o;
    }

    JsonObject subscription(JsonObject s) {
        JsonObject o = copy(s, "packet_id");
        o.add("packet", packet(find("packets", str(s, "packet_id")), false));
        return o;
    }

    JsonObject program(JsonObject p) {
        return copy(p, "episodes", "filter_ids", "catchup");
    }

    JsonObject video(JsonObject u, JsonObject v) {
        JsonObject o = copy(v, "source_id", "filter_ids");
        o.add("source", find("sources", str(v, "source_id")));
        for (JsonObject e : objs(o, "episodes")) {
            String hid = "v" + str(v, "id") + "-" + str(e, "id");
            if (u.getAsJsonObject("history").has(hid)) e.add("history", history(u, hid));
        }
        return o;
    }

    JsonObject history(JsonObject u, String hid) {
        JsonObject h = new JsonObject();
        h.addProperty("id", hid);
        JsonElement seconds = u.getAsJsonObject("history").get(hid);
        h.addProperty("seconds", seconds == null ? 0 : seconds.getAsInt());
        return h;
    }

    JsonObject userProfile(JsonObject up) {
        JsonObject o = new JsonObject();
        o.add("id", up.get("id"));
        o.add("profile", copy(find("profiles", str(up, "profile_id")), "max_age"));
        return o;
    }

    JsonObject self(JsonObject u) {
        JsonObject o = new JsonObject(), provider = new JsonObject();
        o.add("id", u.get("id"));
        o.add("login", u.get("login"));
        o.add("username", u.get("login"));
        o.add("phone", u.get("phone"));
        o.add("parental_code", u.get("parental_code"));
        o.add("balance", u.get("balance"));
        provider.add("name", data.getAsJsonObject("provider").get("name"));
        o.add("provider", provider);
        return o;
    }

    /** Programs or videos that belong to the filter (or any filter below it) and match the search text. */
    List<JsonObject> catalogue(JsonObject u, String table, String filterTree, String filter, String search) {
        Set<String> ids = new TreeSet<>();
        ids.add(filter);
        collect(list(filterTree), filter, false, ids);
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject o : list(table)) {
            boolean inFilter = filter.isEmpty();
            for (JsonElement id : o.getAsJsonArray("filter_ids")) inFilter |= ids.contains(id.getAsString());
            if (inFilter && matches(o, search) && ageOk(u, o)) res.add(o);
        }
        return res;
    }

    private static void collect(List<JsonObject> filters, String id, boolean inside, Set<String> ids) {
        for (JsonObject f : filters) {
            boolean in = inside || str(f, "id").equals(id);
            if (in) ids.add(str(f, "id"));
            collect(objs(f, "filters"), id, in, ids);
        }
    }

    static boolean matches(JsonObject o, String text) {
        String t = text.trim().toLowerCase();
        return t.isEmpty() || str(o, "title").toLowerCase().contains(t) || str(o, "original").toLowerCase().contains(t);
    }

    /** Distinct genres of a table, by id. */
    JsonArray genres(String table) {
        Map<String, JsonObject> res = new LinkedHashMap<>();
        for (JsonObject o : list(table)) for (JsonObject g : objs(o, "genres")) res.putIfAbsent(str(g, "id"), g);
        return array(new ArrayList<>(res.values()));
    }

    /** The user's history ids, most recently patched first. */
    List<String> historyIds(JsonObject u) {
        List<String> ids = new ArrayList<>(u.getAsJsonObject("history").keySet());
        Collections.reverse(ids);
        return ids;
    }

    static Comparator<JsonObject> byNum() {
        return Comparator.comparingInt(c -> c.get("num").getAsInt());
    }
}
