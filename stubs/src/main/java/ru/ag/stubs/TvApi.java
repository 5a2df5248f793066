/*
 * Local replacement for the TV API server that can't be had: every endpoint Api24htv and
 * Api24htv2 call under /v2 (token in ?access_token=), the media it hands out (/media HLS and the
 * platform's blackout clip, /img PNG), the agreement texts (/docs) and the metrics counter
 * (/metrics/{event,playback}).
 * Replies are computed from the request and TvState. Status rules of the client: 2xx success,
 * 400 + {"error":{"message"}} for a refusal, 401 only for a missing or unknown token, 404 for an
 * unknown /users/self/profiles/{id}.
 */
package ru.ag.stubs;

import static ru.ag.stubs.StubServer.match;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Serves every request under its registered prefixes. handle collapses repeated slashes, reads the
 * query and body, and passes "METHOD path" to route under the object's monitor; route answers
 * images, media, documents and metrics itself and hands /v2 calls to api. A reply is a byte array
 * (PNG or AAC), a String (playlist or text) or a Gson tree, and "{base}" in text or JSON becomes
 * the host the client used. All mutable data lives in one TvState that reset swaps out, and the
 * public accessors share the same monitor as routing. Errors travel as Fail exceptions carrying
 * their status, while any other RuntimeException becomes a 400 with the JSON error body.
 */
public final class TvApi implements HttpHandler {
    /**
     * StubServer.start registers each prefix as a context. Anything under them that route does not
     * recognise, including /v2 paths without the trailing slash, ends in a 404 Fail.
     */
    static final String[] PATHS = {"/v2", "/media/", "/img/", "/docs/", "/metrics/"};
    private static final String JSON = "application/json";
    /**
     * Without HTML escaping, '=' and '&' in URLs such as "...m3u8?token=" stay literal in the
     * JSON. serializeNulls keeps JsonNull fields such as hls_mbr and selected_profile present in
     * replies instead of dropping them.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** One GET of /metrics/{category} with its query parameters. */
    public record MetricsHit(String category, Map<String, String> params) {
    }

    /** One PATCH /users/self/stat/{statId}; content is "ch<id>", "v<id>" or "v<id>-<episode id>". */
    public record StatHit(String statId, int userId, String content, int duration) {
    }

    /**
     * The unchecked carrier of an HTTP status. handle turns it into that status with its message,
     * and route and api throw it to stop at any depth.
     */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Replaced as a whole by reset, so code must read st at the time of use rather than keep an
     * earlier reference. Access is guarded by this object's monitor.
     */
    private TvState st = new TvState();

    public synchronized List<MetricsHit> metricsHits() {
        // The copy is a snapshot, so requests that arrive after the call do not change what the
        // caller holds.
        return List.copyOf(st.metricsHits);
    }

    public synchronized List<StatHit> statHits() {
        return List.copyOf(st.statHits);
    }

    /** The code POST /otps sent to this phone (there is no SMS here), or null. */
    public synchronized String otpCode(String phone) {
        // The code stays here until a successful POST /auth/otp removes it. A repeated POST /otps
        // for the same phone overwrites it.
        return st.otps.get(phone);
    }

    /** Back to the data file: users, devices, subscriptions, tokens and recorded hits as seeded. */
    public synchronized void reset() {
        // Tokens issued before the reset are not in the new state, so requests using them get 401.
        st = new TvState();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // The raw path keeps percent escapes, so the later regexes see them undecoded.
        // "//v2//users/self" becomes "/v2/users/self".
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        // Computed before routing because only handle, not route, substitutes "{base}" into the
        // reply.
        String base = StubServer.base(ex);
        Map<String, String> q = StubServer.query(ex);
        int status = 200;
        String type = JSON;
        byte[] out;
        try {
            // The body is read before taking the monitor, so a slow upload does not hold up other
            // requests.
            String body = StubServer.body(ex);
            Object reply;
            synchronized (this) {
                // route and every helper it calls read and mutate st, so concurrent requests and
                // the test accessors are serialised on this monitor.
                reply = route(ex, ex.getRequestMethod() + " " + path, q, body);
            }
            // Only Media.png and Media.segment return byte arrays. Any path not ending in ".png",
            // including blackout.aac and numbered segments, is labelled as AAC.
            if (reply instanceof byte[] bytes) {
                out = bytes;
                type = path.endsWith(".png") ? "image/png" : "audio/aac";
            } else if (reply instanceof String text) {
                // Playlists get the HLS type from their ".m3u8" suffix. Other strings, such as the
                // agreement texts, go out as UTF-8 plain text.
                out = text.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
                type = path.endsWith(".m3u8") ? Media.M3U8 : "text/plain; charset=utf-8";
            } else {
                out = GSON.toJson((JsonElement) reply).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            // Anything thrown by a parse or lookup other than Fail is reported as a 400 with the
            // exception text appended and its stack trace printed. The content type stays JSON
            // because it is only changed on the success paths.
            status = e instanceof Fail f ? f.status : 400;
            if (!(e instanceof Fail)) e.printStackTrace();
            JsonObject err = new JsonObject(), msg = new JsonObject();
            msg.addProperty("message", e instanceof Fail ? e.getMessage() : "Неверный запрос: " + e);
            err.add("error", msg);
            out = GSON.toJson(err).getBytes(StandardCharsets.UTF_8);
        }
        // send closes the exchange. Error bodies are never empty here, so a Content-Length is
        // always sent with them.
        StubServer.send(ex, status, type, out);
    }

    /**
     * A refusal in the client's terms: 400 with {"error":{"message"}}.
     */
    private static Fail refuse(String message) {
        return new Fail(400, message);
    }

    private static JsonObject obj(String body) {
        // A body that is not a JSON object throws, and handle reports it as a 400.
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static long now() {
        // Epoch seconds, the unit of the ts, start and end query values. The media code uses
        // milliseconds instead.
        return Instant.now().getEpochSecond();
    }

    private static long num(Map<String, String> q, String key, long dflt) {
        String v = q.get(key);
        // A missing or empty value gives the default. A value of "+5" decodes to " 5" and trims to
        // 5, while a non-number throws NumberFormatException and so becomes a 400.
        return v == null || v.isEmpty() ? dflt : Long.parseLong(v.trim());
    }

    /**
     * A lookup that must succeed. An unknown id is a 400 refusal with the given message, not a
     * 404.
     */
    private JsonObject must(String table, String id, String message) {
        JsonObject o = st.find(table, id);
        if (o == null) throw refuse(message);
        return o;
    }

    /**
     * Rules are tried in order, so the exact blackout rule must come before the generic /media/
     * rule, which demands a token. The /img, blackout and /docs routes need no token at all.
     */
    private Object route(HttpExchange ex, String r, Map<String, String> q, String body) {
        String[] g;
        // The raw name seeds the colour, so "GET /img/sport.png" always gets the same PNG, built
        // by Media.png("sport").
        if (r.startsWith("GET /img/") && (g = match(r, "GET /img/(.+)\\.png")) != null) return Media.png(g[1]);
        if (r.equals("GET /media/blackout.aac")) return Media.segment(0);
        // Media URLs carry the session token in ?token=, not ?access_token=. A missing one becomes
        // "", which media() rejects unless that string is a session token.
        if (r.startsWith("GET /media/")) return media(r, q.getOrDefault("token", ""));
        if (r.equals("GET /docs/agreement.txt")) return TvState.str(st.data, "agreement_text");
        // A packet text is served only when it is non-empty. Otherwise no other rule matches and
        // the request ends in the final 404.
        if ((g = match(r, "GET /docs/packets/(\\d+)\\.txt")) != null && TvState.str(st.find("packets", g[1]), "agreement_text").length() > 0)
            return TvState.str(st.find("packets", g[1]), "agreement_text");
        if ((g = match(r, "GET /metrics/(\\w+)")) != null) {
            // Any word is accepted as a category. The hit is stored with an immutable copy of the
            // query and the reply is an empty JSON object.
            st.metricsHits.add(new MetricsHit(g[1], Map.copyOf(q)));
            return new JsonObject();
        }
        if (r.startsWith("GET /v2/") || r.startsWith("POST /v2/") || r.startsWith("PATCH /v2/") || r.startsWith("DELETE /v2/"))
            return api(ex, r.replaceFirst(" /v2/", " /"), q, body);
        throw new Fail(404, "Нет такого адреса: " + r);
    }

    // ---- /v2

    private JsonElement api(HttpExchange ex, String r, Map<String, String> q, String body) {
        String[] g;
        if (r.equals("POST /auth/login")) {
            // An unknown login and a wrong password get the same refusal. Passwords are compared
            // as exact strings.
            JsonObject b = obj(body), u = st.userBy("login", TvState.str(b, "login"));
            if (u == null || !TvState.str(u, "password").equals(TvState.str(b, "password")))
                throw refuse("Неверный логин или пароль");
            // No device id is attached, so deleting a device never revokes this session.
            return token(u, null);
        }
        if (r.equals("POST /auth/device")) {
            // Searches every user's devices, and the first user holding the id wins. The session
            // is bound to the device, so DELETE of that device revokes it.
            String id = TvState.str(obj(body), "device_id").trim();
            for (JsonObject u : st.list("users")) {
                JsonObject d = TvState.find(TvState.objs(u, "devices"), id);
                if (d != null) {
                    d.addProperty("login_at", TvState.nowIso());
                    return token(u, id);
                }
            }
            throw refuse("Устройство не найдено, войдите по логину и паролю");
        }
        if (r.equals("POST /otps")) {
            JsonObject b = obj(body);
            // Clients may send the phone as "phone" or "username". Only registered phones get a
            // code.
            String phone = b.has("phone") ? TvState.str(b, "phone") : TvState.str(b, "username");
            if (st.userBy("phone", phone) == null) throw refuse("Номер не зарегистрирован");
            // A four-digit code, zero-padded so that 7 becomes "0007". It replaces any earlier
            // code for the phone.
            st.otps.put(phone, String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
            JsonObject o = new JsonObject();
            o.addProperty("phone", phone);
            return o;
        }
        if (r.equals("POST /auth/otp")) {
            JsonObject b = obj(body);
            String phone = b.has("phone") ? TvState.str(b, "phone") : TvState.str(b, "username");
            // With no code issued, get returns null and the comparison fails. A wrong attempt
            // leaves the stored code in place, while a right one consumes it.
            if (!TvState.str(b, "token").equals(st.otps.get(phone))) throw refuse("Неверный код");
            st.otps.remove(phone);
            // The phone was found registered when the code was issued, so the user lookup is
            // expected to succeed.
            return token(st.userBy("phone", phone), null);
        }
        if (r.equals("POST /users")) return register(obj(body));
        if (r.startsWith("GET /users/self/network")) return network(ex);
        if (r.equals("GET /platform/configuration")) return st.data.getAsJsonObject("platform_configuration").deepCopy();

        // Every route below requires a session. An absent or unknown access_token is the only case
        // that gives 401.
        TvState.Session s = st.tokens.get(q.getOrDefault("access_token", ""));
        if (s == null) throw new Fail(401, "Требуется авторизация");
        JsonObject u = s.user();
        // The same token string is embedded in the stream URLs, so the /media handler resolves the
        // same session.
        String token = q.get("access_token");

        // user, devices, profiles, messages
        if (r.equals("GET /users/self")) return st.self(u);
        if (r.equals("PATCH /users/self")) {
            JsonObject b = obj(body);
            // "pincode" takes precedence over "parental_code". "0123" is accepted, but "123" or
            // "12a4" is refused.
            String pin = b.has("pincode") ? TvState.str(b, "pincode") : TvState.str(b, "parental_code");
            if (!pin.matches("\\d{4}")) throw refuse("Код должен состоять из 4 цифр");
            u.addProperty("parental_code", pin);
            return st.self(u);
        }
        // Copied so that the reply, serialised after the monitor is released, cannot change under
        // other requests.
        if (r.equals("GET /users/self/devices")) return u.getAsJsonArray("devices").deepCopy();
        if (r.equals("POST /users/self/devices")) return addDevice(u, obj(body));
        if ((g = match(r, "DELETE /users/self/devices/([^/]+)")) != null) {
            JsonObject d = TvState.find(TvState.objs(u, "devices"), g[1]);
            if (d == null) throw refuse("Нет такого устройства");
            u.getAsJsonArray("devices").remove(d);
            // Ends every session opened through this device's login. Sessions from password or OTP
            // logins carry a null device id and survive.
            st.tokens.values().removeIf(t -> TvState.str(d, "id").equals(t.deviceId()));
            return d;
        }
        if (r.equals("GET /profiles")) {
            List<JsonObject> res = new ArrayList<>();
            // The preset profiles every account may choose from, each run through TvState.copy
            // with "max_age" named.
            for (JsonObject p : st.list("profiles")) res.add(TvState.copy(p, "max_age"));
            return TvState.array(res);
        }
        if (r.equals("GET /users/self/profiles")) {
            List<JsonObject> res = new ArrayList<>();
            for (JsonObject up : TvState.objs(u, "profiles")) res.add(st.userProfile(up));
            return TvState.array(res);
        }
        if (r.equals("POST /users/self/profiles")) {
            JsonObject preset = must("profiles", TvState.str(obj(body), "profile_id"), "Нет такого профиля");
            JsonObject up = new JsonObject();
            // A user profile has its own id and points at the preset through profile_id. An
            // unknown preset is refused before anything is added.
            up.addProperty("id", st.newId());
            up.add("profile_id", preset.get("id"));
            u.getAsJsonArray("profiles").add(up);
            return st.userProfile(up);
        }
        if ((g = match(r, "(GET|DELETE) /users/self/profiles/([^/]+)")) != null) {
            JsonObject up = TvState.find(TvState.objs(u, "profiles"), g[2]);
            // The one route where an unknown id is a 404 rather than a 400.
            if (up == null) throw new Fail(404, "Нет такого профиля");
            if (g[1].equals("DELETE")) {
                u.getAsJsonArray("profiles").remove(up);
                // Deleting the selected profile also clears the selection to null, so it never
                // names a removed profile.
                if (TvState.str(u, "selected_profile").equals(g[2])) u.add("selected_profile", JsonNull.INSTANCE);
            }
            return st.userProfile(up);
        }
        if (r.equals("POST /users/self/profile")) {
            String id = TvState.str(obj(body), "id");
            JsonObject up = TvState.find(TvState.objs(u, "profiles"), id);
            if (up == null) throw refuse("Нет такого профиля");
            // Only one of the user's own profile ids can be selected.
            u.addProperty("selected_profile", id);
            return st.userProfile(up);
        }
        if (r.equals("GET /users/self/messages")) return u.getAsJsonArray("messages").deepCopy();
        if ((g = match(r, "DELETE /users/self/messages/([^/]+)")) != null) {
            JsonObject m = TvState.find(TvState.objs(u, "messages"), g[1]);
            if (m == null) throw refuse("Нет такого сообщения");
            u.getAsJsonArray("messages").remove(m);
            return m;
        }

        // channels
        if (r.equals("GET /channels")) return channels(u, st.list("channels"));
        if (r.equals("GET /channels/categories")) {
            JsonArray res = new JsonArray();
            for (JsonObject c : st.list("categories")) {
                // Each category's "ids" list is resolved into full channel objects under
                // "channels", in the order of the list.
                JsonObject o = TvState.copy(c, "ids");
                List<JsonObject> chs = new ArrayList<>();
                for (JsonElement id : c.getAsJsonArray("ids")) chs.add(st.find("channels", id.getAsString()));
                o.add("channels", channels(u, chs));
                res.add(o);
            }
            return res;
        }
        if (r.equals("GET /users/self/channels")) {
            List<JsonObject> held = new ArrayList<>();
            // A channel is listed when st.holds reports the user holds it, with false as the last
            // argument.
            for (JsonObject c : st.list("channels")) if (st.holds(u, "channels", TvState.str(c, "id"), false)) held.add(c);
            return channels(u, held);
        }
        if (r.equals("GET /users/self/channels/recommended")) {
            Map<String, Integer> watched = new HashMap<>();
            // Sums the seconds reported by this user's stat hits per content key. Only keys of the
            // form "ch<id>" can match a channel.
            for (StatHit h : st.statHits) if (h.userId() == u.get("id").getAsInt()) watched.merge(h.content(), h.duration(), Integer::sum);
            List<JsonObject> all = st.list("channels");
            // Most watched first, with ties and unwatched channels in TvState.byNum order. With
            // hits ch5:120, ch5:60 and ch2:100, channel 5 (180) leads, then channel 2 (100), then
            // the rest.
            all.sort(Comparator.<JsonObject>comparingInt(c -> -watched.getOrDefault("ch" + TvState.str(c, "id"), 0)).thenComparing(TvState.byNum()));
            // The limit defaults to 30 and is clipped to the list size. A negative limit makes
            // subList throw, which gives a 400.
            return channels(u, all.subList(0, (int) Math.min(all.size(), num(q, "limit", 30))));
        }
        if (r.equals("GET /users/self/channels/packets")) {
            List<JsonObject> res = new ArrayList<>();
            // One packet per current subscription, found through its packet_id.
            for (JsonObject sub : st.subscriptions(u, false)) res.add(st.packet(st.find("packets", TvState.str(sub, "packet_id")), false));
            return TvState.array(res);
        }
        if ((g = match(r, "GET /channels/(\\d+)/(packets|quick_sales_packets)")) != null) {
            // The channel must exist even though only packets are returned.
            must("channels", g[1], "Нет такого канала");
            List<JsonObject> res = new ArrayList<>();
            double balance = u.get("balance").getAsDouble();
            for (JsonObject p : st.list("packets"))
                if (TvState.contains(p, "channels", g[1]) && (g[2].equals("packets") || st.buyDenied(u, p, balance) == null))
                    res.add(st.packet(p, false));
            return TvState.array(res);
        }
        if ((g = match(r, "GET /channels/(\\d+)/schedule")) != null)
            return TvState.array(st.schedule(must("channels", g[1], "Нет такого канала"),
                    num(q, "start", now() - 86400), num(q, "end", now() + 86400)));
        if ((g = match(r, "GET /channels/(\\d+)/stream")) != null) return channelStream(u, token, g[1], q);
        if ((g = match(r, "PATCH /users/self/stat/([^/]+)")) != null) {
            String[] stat = st.statIds.get(g[1]);
            // Stat ids are issued by newStat and bound to one user, so a client cannot report time
            // for another user's stream.
            if (stat == null || !stat[0].equals(TvState.str(u, "id"))) throw refuse("Нет такой статистики");
            // A body without a numeric "duration" throws and becomes a 400.
            int duration = obj(body).get("duration").getAsInt();
            // Recorded hits feed the recommended-channels ranking above and are readable through
            // statHits().
            st.statHits.add(new StatHit(g[1], u.get("id").getAsInt(), stat[1], duration));
            JsonObject o = new JsonObject();
            o.addProperty("id", g[1]);
            o.addProperty("duration", duration);
            return o;
        }

        // home feed, programs, videos, search
        if (r.equals("GET /filters")) return mainFilters(u);
        if (r.equals("GET /promotions")) {
            List<JsonObject> res = new ArrayList<>();
            // An empty template makes promo return only the standard cover.
            for (JsonObject p : st.list("promos")) res.add(promo(p, ""));
            return TvState.array(res);
        }
        if (r.equals("GET /programs/filters") || r.equals("GET /programs/categories")) return st.data.getAsJsonArray("program_filters").deepCopy();
        if (r.equals("GET /videos/filters")) return st.data.getAsJsonArray("video_filters").deepCopy();
        if (r.equals("GET /programs/genres")) return st.genres("programs");
        if (r.equals("GET /videos/genres")) return st.genres("videos");
        if (r.equals("GET /programs") || r.equals("GET /videos")) {
            boolean programs = r.endsWith("programs");
            // st.catalogue applies the filters and search text to the programs or videos table.
            List<JsonObject> all = st.catalogue(u, programs ? "programs" : "videos", programs ? "program_filters" : "video_filters",
                    q.getOrDefault("filters", ""), q.getOrDefault("search", ""));
            // The offset is clipped to the list size, and the limit defaults to 20. With 45 items,
            // offset 40 and limit 20, items 40 to 44 are returned.
            int offset = (int) Math.min(all.size(), num(q, "offset", 0));
            List<JsonObject> res = new ArrayList<>();
            for (JsonObject o : all.subList(offset, (int) Math.min(all.size(), offset + num(q, "limit", 20))))
                res.add(programs ? st.program(o) : st.video(u, o));
            return TvState.array(res);
        }
        // matches() requires the whole text, so ".../5/schedule" skips this rule and reaches the
        // next one.
        if ((g = match(r, "GET /programs/(\\d+)")) != null) return st.program(must("programs", g[1], "Нет такой передачи"));
        if ((g = match(r, "GET /programs/(\\d+)/schedule")) != null) return programSchedule(u, must("programs", g[1], "Нет такой передачи"));
        if ((g = match(r, "GET /videos/(\\d+)")) != null) return st.video(u, must("videos", g[1], "Нет такого фильма"));
        // Group 3 is null for "/videos/7/stream" and "3" for "/videos/7/episodes/3/stream".
        if ((g = match(r, "GET /videos/(\\d+)(/episodes/(\\d+))?/stream")) != null) return videoStream(u, token, g[1], g[3]);
        if ((g = match(r, "GET /videos/sources/(\\d+)/quick_sales_packets")) != null) {
            List<JsonObject> res = new ArrayList<>();
            for (JsonObject p : st.list("packets"))
                if (TvState.contains(p, "videos", g[1]) && st.buyDenied(u, p, u.get("balance").getAsDouble()) == null) res.add(st.packet(p, false));
            return TvState.array(res);
        }
        if (r.equals("GET /users/self/programs/recommended") || r.equals("GET /users/self/videos/recommended")) {
            boolean programs = r.contains("programs");
            List<JsonObject> res = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            // Walks the history in the order of st.historyIds and keeps the first occurrence of
            // each program or video id. Entries of the other kind are skipped.
            for (String hid : st.historyIds(u)) {
                JsonObject item = historyItem(u, hid);
                String key = programs ? "schedule" : "video";
                if (!item.has(key)) continue;
                JsonObject o = programs ? item.getAsJsonObject(key).getAsJsonObject("program") : item.getAsJsonObject(key);
                if (!seen.contains(TvState.str(o, "id"))) res.add(o);
                seen.add(TvState.str(o, "id"));
            }
            return TvState.array(res);
        }
        if (r.equals("GET /search")) {
            String text = q.getOrDefault("text", "");
            JsonArray res = new JsonArray();
            // A blank query returns an empty array rather than the whole catalogue.
            if (text.isBlank()) return res;
            // Videos come before programs. Each result is wrapped as {"video":…} or {"program":…},
            // and items failing st.ageOk are left out.
            for (JsonObject v : st.list("videos")) if (TvState.matches(v, text) && st.ageOk(u, v)) res.add(wrap("video", st.video(u, v)));
            for (JsonObject p : st.list("programs")) if (TvState.matches(p, text) && st.ageOk(u, p)) res.add(wrap("program", st.program(p)));
            return res;
        }

        // packets and subscriptions
        if (r.equals("GET /packets")) {
            List<JsonObject> res = new ArrayList<>();
            for (JsonObject p : st.list("packets")) res.add(st.packet(p, false));
            return TvState.array(res);
        }
        if ((g = match(r, "GET /packets/(\\d+)")) != null) return st.packet(must("packets", g[1], "Нет такого пакета"), false);
        if (r.equals("GET /users/self/subscriptions") || r.equals("GET /users/self/subscriptions/current")) {
            List<JsonObject> res = new ArrayList<>();
            // "current" keeps only what st.subscriptions(u, false) returns, while the plain route
            // lists every stored subscription.
            for (JsonObject sub : r.endsWith("current") ? st.subscriptions(u, false) : TvState.objs(u, "subscriptions")) res.add(st.subscription(sub));
            return TvState.array(res);
        }
        // The body must be a JSON array of objects carrying packet_id and an optional renew.
        if (r.equals("POST /users/self/subscriptions")) return subscribe(u, JsonParser.parseString(body).getAsJsonArray());
        if ((g = match(r, "DELETE /users/self/subscriptions/([^/]+)")) != null) return unsubscribe(u, g[1]);

        // favourites and history
        if (r.equals("GET /users/self/favorites")) {
            List<JsonObject> res = new ArrayList<>();
            for (JsonObject f : TvState.objs(u, "favorites")) res.add(favorite(u, f));
            return TvState.array(res);
        }
        if (r.equals("POST /users/self/favorites")) {
            JsonObject b = obj(body);
            // The first key present decides the kind, in the order channel_id, program_id,
            // video_id.
            String key = b.has("channel_id") ? "channel_id" : b.has("program_id") ? "program_id" : "video_id";
            String id = TvState.str(b, key);
            must(key.equals("channel_id") ? "channels" : key.equals("program_id") ? "programs" : "videos", id, "Нечего добавить в избранное");
            // An existing favourite for the same item is reused, so posting twice adds no
            // duplicate.
            JsonObject f = st.favorite(u, key, id);
            if (f == null) {
                f = new JsonObject();
                f.addProperty("id", st.newId());
                // Stored as a number. A non-numeric id would already have failed the must lookup
                // or throws here, giving 400.
                f.addProperty(key, Integer.parseInt(id));
                u.getAsJsonArray("favorites").add(f);
            }
            return favorite(u, f);
        }
        if ((g = match(r, "(GET|DELETE) /users/self/favorites/([^/]+)")) != null) {
            JsonObject f = TvState.find(TvState.objs(u, "favorites"), g[2]);
            if (f == null) throw refuse("Нет такого элемента избранного");
            // DELETE still returns the removed favourite, built after removal from its own fields.
            if (g[1].equals("DELETE")) u.getAsJsonArray("favorites").remove(f);
            return favorite(u, f);
        }
        if (r.equals("GET /users/self/history")) {
            List<JsonObject> res = new ArrayList<>();
            for (String hid : st.historyIds(u)) res.add(historyItem(u, hid));
            return TvState.array(res);
        }
        if ((g = match(r, "(GET|DELETE|PATCH) /users/self/history/([^/]+)")) != null) {
            JsonObject history = u.getAsJsonObject("history");
            if (g[1].equals("PATCH")) {
                // Validates the id (format, channel, programme start or video) before writing, so
                // a bad id changes nothing.
                historyItem(u, g[2]);
                // Gson objects keep insertion order, so removing before adding moves the entry to
                // the end. The most recently reported item therefore comes last.
                history.remove(g[2]);
                history.addProperty(g[2], obj(body).get("seconds").getAsInt());
            } else if (!history.has(g[2])) throw refuse("Нет такой записи в истории");
            // Built before a DELETE removes the entry, so the reply still carries the saved
            // position.
            JsonObject item = historyItem(u, g[2]);
            if (g[1].equals("DELETE")) history.remove(g[2]);
            return item;
        }
        throw new Fail(404, "Нет такого метода: " + r);
    }

    private JsonObject token(JsonObject u, String deviceId) {
        // 32 hex characters from a random UUID. Each login adds a new session, and earlier
        // sessions of the same user stay valid.
        String t = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(t, new TvState.Session(u, deviceId));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t);
        o.add("user_id", u.get("id"));
        return o;
    }

    private JsonObject register(JsonObject b) {
        // Clients may send "login" or "username". An empty login gets the same refusal as a taken
        // one.
        String login = b.has("login") ? TvState.str(b, "login") : TvState.str(b, "username");
        if (login.isEmpty() || st.userBy("login", login) != null) throw refuse("Такой пользователь уже есть");
        JsonObject u = new JsonObject();
        // Parses the new id as an integer, so this relies on st.newId returning digits.
        u.addProperty("id", Integer.parseInt(st.newId()));
        u.addProperty("login", login);
        u.addProperty("password", TvState.str(b, "password"));
        // Without a phone the login doubles as the phone, which is what the OTP routes look up.
        u.addProperty("phone", b.has("phone") ? TvState.str(b, "phone") : login);
        // A new account has parental code "0000", room for two devices, no balance and empty
        // collections.
        u.addProperty("parental_code", "0000");
        u.addProperty("device_limit", 2);
        u.addProperty("balance", 0);
        u.add("selected_profile", JsonNull.INSTANCE);
        for (String k : new String[]{"devices", "profiles", "subscriptions", "favorites", "messages"}) u.add(k, new JsonArray());
        u.add("history", new JsonObject());
        st.data.getAsJsonArray("users").add(u);
        return st.self(u);
    }

    private JsonObject network(HttpExchange ex) {
        JsonObject o = new JsonObject(), provider = st.data.getAsJsonObject("provider").deepCopy();
        // The address the request came from, as the socket sees it.
        o.addProperty("remote", ex.getRemoteAddress().getAddress().getHostAddress());
        o.add("country", st.data.get("country"));
        o.addProperty("static_url", "{base}/img/");
        o.addProperty("agreement", "{base}/docs/agreement.txt");
        // The provider block is a copy, so blanking the proxy here leaves the seeded data
        // untouched.
        provider.addProperty("proxy", "");
        o.add("provider", provider);
        o.add("default", st.data.getAsJsonObject("default").deepCopy());
        return o;
    }

    private JsonObject addDevice(JsonObject u, JsonObject b) {
        JsonArray devices = u.getAsJsonArray("devices");
        // The starting match is the device st.find returns for the id "". It is overridden by any
        // device whose serial equals the posted one.
        JsonObject d = TvState.find(TvState.objs(u, "devices"), "");
        // A device already known by its serial is updated in place and does not count against the
        // limit.
        for (JsonObject known : TvState.objs(u, "devices")) if (TvState.str(known, "serial").equals(TvState.str(b, "serial"))) d = known;
        if (d == null) {
            // With a limit of 2 and two devices registered, a third serial is refused and the
            // message shows the limit.
            if (devices.size() >= u.get("device_limit").getAsInt())
                throw refuse("Достигнут предел числа устройств (" + u.get("device_limit").getAsInt() + "). Отключите одно из устройств");
            d = new JsonObject();
            d.addProperty("id", "d" + st.newId());
            d.addProperty("created_at", TvState.nowIso());
            devices.add(d);
        }
        // Every field is overwritten, with values trimmed, on both new and re-registered devices.
        for (String k : new String[]{"device_type", "vendor", "model", "version", "serial"}) d.addProperty(k, TvState.str(b, k).trim());
        d.addProperty("login_at", TvState.nowIso());
        return d;
    }

    private JsonArray channels(JsonObject u, List<JsonObject> list) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject c : list) res.add(st.channel(u, c));
        return TvState.array(res);
    }

    private JsonObject channelStream(JsonObject u, String token, String id, Map<String, String> q) {
        JsonObject ch = must("channels", id, "Нет такого канала");
        String denied = st.channelDenied(u, ch);
        if (denied != null) throw refuse(denied);
        long ts = num(q, "ts", 0);
        // A missing, zero or future ts means live. Any past ts means an archive request.
        boolean live = ts <= 0 || ts >= now();
        if (!live) {
            int days = ch.get("archived_days").getAsInt();
            if (days == 0) throw refuse("На этом канале нет архива");
            // With archived_days 3 and now T, ts must be at least T - 259200.
            if (ts < now() - days * 86400L) throw refuse("Запись уже удалена из архива");
        }
        // The entry at the play time supplies the history id, so the saved position follows the
        // programme being watched.
        JsonObject o = new JsonObject(), stat = new JsonObject(), entry = st.entryAt(ch, live ? now() : ts);
        // The playlist URL embeds the same access token, which media() resolves to the session.
        o.addProperty("hls", "{base}/media/ch/" + id + (live ? "/live" : "/archive/" + ts) + ".m3u8?token=" + token);
        o.add("hls_mbr", JsonNull.INSTANCE);
        o.add("img", ch.get("screen_url"));
        o.add("history", st.history(u, TvState.str(entry, "id")));
        // Each stream request issues a new stat id for "ch<id>". PATCH /users/self/stat/{id}
        // reports time against it.
        stat.addProperty("id", newStat(u, "ch" + id));
        o.add("stat", stat);
        o.add("trackers", ch.get("trackers"));
        // Only requests that pass a "type" query get the player config URL.
        if (q.containsKey("type")) {
            JsonObject config = new JsonObject();
            config.addProperty("android_mobile", "{base}/player/config/" + id);
            o.add("config", config);
        }
        return o;
    }

    private JsonObject videoStream(JsonObject u, String token, String id, String episodeId) {
        JsonObject v = must("videos", id, "Нет такого фильма");
        String denied = st.videoDenied(u, v);
        if (denied != null) throw refuse(denied);
        // A series must be played by episode, and an episode id must belong to the video.
        if (episodeId == null && v.has("episodes")) throw refuse("Выберите серию");
        if (episodeId != null && TvState.find(TvState.objs(v, "episodes"), episodeId) == null) throw refuse("Нет такой серии");
        // The history id is "v7" for a film or "v7-3" for episode 3 of video 7.
        String hid = "v" + id + (episodeId == null ? "" : "-" + episodeId);
        JsonObject o = new JsonObject(), stat = new JsonObject();
        // Episode "0" stands for the whole film, which media() resolves to the video itself.
        o.addProperty("hls", "{base}/media/vod/" + id + "/" + (episodeId == null ? "0" : episodeId) + "/index.m3u8?token=" + token);
        o.add("hls_mbr", JsonNull.INSTANCE);
        o.add("img", v.get("cover"));
        o.add("history", st.history(u, hid));
        stat.addProperty("id", newStat(u, hid));
        o.add("stat", stat);
        return o;
    }

    private String newStat(JsonObject u, String content) {
        String id = "s" + st.newId();
        // Maps the stat id to the owner's user id and the content key, as checked by the PATCH
        // stat route.
        st.statIds.put(id, new String[]{TvState.str(u, "id"), content});
        return id;
    }

    private JsonArray programSchedule(JsonObject u, JsonObject p) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject ch : st.list("channels")) {
            boolean airs = false;
            // A channel airs the programme when the first element of any lineup slot equals the
            // programme id.
            for (JsonElement slot : ch.getAsJsonArray("lineup")) airs |= slot.getAsJsonArray().get(0).getAsString().equals(TvState.str(p, "id"));
            if (!airs) continue;
            // Looks back over the channel's archive, at least one day, and one day ahead.
            long days = Math.max(1, ch.get("archived_days").getAsInt());
            for (JsonObject e : st.schedule(ch, now() - days * 86400, now() + 86400)) {
                if (!e.getAsJsonObject("program").get("id").equals(p.get("id"))) continue;
                // Entries are reshaped to name the channel instead of the programme. They carry
                // history only when the user has a position for that entry.
                e.add("channel", st.channel(u, ch));
                e.remove("program");
                if (u.getAsJsonObject("history").has(TvState.str(e, "id"))) e.add("history", st.history(u, TvState.str(e, "id")));
                res.add(e);
            }
        }
        // Entries from different channels end up in one list ordered by start time.
        res.sort(Comparator.comparingLong(e -> e.get("timestamp").getAsLong()));
        return TvState.array(res);
    }

    private JsonArray mainFilters(JsonObject u) {
        JsonArray res = new JsonArray();
        for (JsonObject f : st.list("main_filters")) {
            JsonObject o = TvState.copy(f, "ids");
            String type = TvState.str(f, "type");
            List<JsonObject> items = new ArrayList<>();
            // A filter without ids yields no item list, only its copied fields.
            for (JsonElement id : f.has("ids") ? f.getAsJsonArray("ids") : new JsonArray()) {
                String i = id.getAsString();
                switch (type) {
                    case "promo_wide", "promo_standart" -> items.add(promo(st.find("promos", i), TvState.str(f, "template")));
                    case "channel" -> items.add(st.channel(u, st.find("channels", i)));
                    // Programmes and videos that fail st.ageOk are silently dropped from the
                    // section.
                    case "program" -> { if (st.ageOk(u, st.find("programs", i))) items.add(st.program(st.find("programs", i))); }
                    case "video" -> { if (st.ageOk(u, st.find("videos", i))) items.add(st.video(u, st.find("videos", i))); }
                    default -> items.add(TvState.copy(st.find("collections", i), "ids"));
                }
            }
            // The list key is the type plus "s", so "channel" gives "channels" and "promo_wide"
            // gives "promo_wides".
            if (f.has("ids")) o.add(type.equals("videocollection") ? "videocollections" : type + "s", TvState.array(items));
            res.add(o);
        }
        return res;
    }

    private static JsonObject promo(JsonObject p, String template) {
        JsonObject o = TvState.copy(p, "cover_standart", "cover_wide");
        // A template containing "wide" yields both covers in one object. Otherwise cover is just
        // the standard one.
        if (template.contains("wide")) {
            JsonObject cover = new JsonObject();
            cover.add("standart", p.get("cover_standart"));
            cover.add("wide", p.get("cover_wide"));
            o.add("cover", cover);
        } else o.add("cover", p.get("cover_standart"));
        return o;
    }

    private static JsonObject wrap(String key, JsonObject o) {
        JsonObject w = new JsonObject();
        w.add(key, o);
        return w;
    }

    private JsonObject favorite(JsonObject u, JsonObject f) {
        JsonObject o = new JsonObject();
        o.add("id", f.get("id"));
        // A favourite sets one of the three ids. Each output field is null when its lookup finds
        // nothing.
        JsonObject ch = st.find("channels", TvState.str(f, "channel_id")), p = st.find("programs", TvState.str(f, "program_id")),
                v = st.find("videos", TvState.str(f, "video_id"));
        o.add("channel", ch == null ? JsonNull.INSTANCE : st.channel(u, ch));
        o.add("program", p == null ? JsonNull.INSTANCE : st.program(p));
        o.add("video", v == null ? JsonNull.INSTANCE : st.video(u, v));
        return o;
    }

    /** History ids: "<channel id>-<start>" (a schedule entry), "v<video id>" or "v<video id>-<episode id>". */
    private JsonObject historyItem(JsonObject u, String hid) {
        JsonObject o = st.history(u, hid);
        String[] g;
        if ((g = match(hid, "(\\d+)-(\\d+)")) != null) {
            // For "12-1700000000", the entry found at that moment must have exactly that id, so
            // the number must be an entry's start time.
            JsonObject entry = st.entryAt(must("channels", g[1], "Нет такого канала"), Long.parseLong(g[2]));
            if (!TvState.str(entry, "id").equals(hid)) throw refuse("Нет такой передачи в программе");
            // The entry's short program is replaced by the full program object.
            entry.add("program", st.program(st.find("programs", TvState.str(entry.getAsJsonObject("program"), "id"))));
            o.add("schedule", entry);
        } else if ((g = match(hid, "v(\\d+)(-(\\d+))?")) != null) {
            JsonObject v = must("videos", g[1], "Нет такого фильма");
            o.add("video", st.video(u, v));
            if (g[3] != null) {
                JsonObject e = TvState.find(TvState.objs(v, "episodes"), g[3]);
                if (e == null) throw refuse("Нет такой серии");
                // The episode is copied so the reply cannot be changed by later edits to the
                // video.
                o.add("video_episode", e.deepCopy());
            }
        } else throw refuse("Нет такой записи в истории");
        return o;
    }

    private JsonArray subscribe(JsonObject u, JsonArray items) {
        double balance = u.get("balance").getAsDouble();
        List<JsonObject> bought = new ArrayList<>();
        // First pass checks every item before anything changes, so one refusal leaves the user
        // untouched. Each check sees the balance already reduced by the earlier items of the same
        // request.
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject(), p = st.find("packets", TvState.str(item, "packet_id"));
            String denied = st.buyDenied(u, p, balance);
            if (denied != null) throw refuse(denied);
            balance -= p.get("price").getAsDouble();
            bought.add(p);
        }
        JsonArray res = new JsonArray();
        for (int i = 0; i < bought.size(); i++) {
            JsonObject p = bought.get(i), item = items.get(i).getAsJsonObject(), tariff = st.tariff(u);
            // A base packet replaces the current tariff. It removes that subscription and any
            // non-base add-on not listed in the new packet's "available".
            if (p.get("base").getAsBoolean() && tariff != null)
                for (JsonObject old : TvState.objs(u, "subscriptions")) {
                    JsonObject op = st.find("packets", TvState.str(old, "packet_id"));
                    if (op == tariff || !op.get("base").getAsBoolean() && !TvState.contains(p, "available", TvState.str(op, "id")))
                        u.getAsJsonArray("subscriptions").remove(old);
                }
            JsonObject sub = new JsonObject();
            sub.addProperty("id", st.newId());
            sub.add("packet_id", p.get("id"));
            // A renew flag sent in the item overrides the packet's default.
            sub.add("renew", item.has("renew") ? item.get("renew") : p.get("renew"));
            sub.addProperty("is_paused", false);
            sub.addProperty("start_at", TvState.nowIso());
            // Fractional seconds are stripped, so "…T10:00:00.123Z" becomes "…T10:00:00Z".
            sub.addProperty("end_at", Instant.now().plus(30, ChronoUnit.DAYS).toString().replaceAll("\\.\\d+", ""));
            u.getAsJsonArray("subscriptions").add(sub);
            res.add(st.subscription(sub));
        }
        // The balance is written once, after all items are subscribed.
        u.addProperty("balance", balance);
        return res;
    }

    private JsonObject unsubscribe(JsonObject u, String id) {
        JsonObject sub = TvState.find(TvState.objs(u, "subscriptions"), id);
        if (sub == null) throw refuse("Нет такой подписки");
        JsonObject p = st.find("packets", TvState.str(sub, "packet_id"));
        StringBuilder detail = new StringBuilder("Подписка на «" + TvState.str(p, "name") + "» отключена");
        u.getAsJsonArray("subscriptions").remove(sub);
        // Cancelling a base packet also cancels every non-base subscription, and each one is named
        // in the detail text.
        if (p.get("base").getAsBoolean())
            for (JsonObject other : TvState.objs(u, "subscriptions")) {
                JsonObject op = st.find("packets", TvState.str(other, "packet_id"));
                if (!op.get("base").getAsBoolean()) {
                    u.getAsJsonArray("subscriptions").remove(other);
                    detail.append(", вместе с ней отключён пакет «").append(TvState.str(op, "name")).append("»");
                }
            }
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail.toString());
        return o;
    }

    // ---- /media: playlists and segments, for a token whose user may watch the content

    private Object media(String r, String token) {
        String[] g;
        long now = System.currentTimeMillis();
        TvState.Session s = st.tokens.get(token);
        // An unknown token here is a 404, not a 401, the same as any other refused media request.
        if (s == null) throw new Fail(404, "Нет доступа");
        // Group 2 is "live", "archive/<ts>" (with ts in group 3) or a bare segment number (group
        // 4), and group 5 is the extension.
        if ((g = match(r, "GET /media/ch/(\\d+)/(live|archive/(\\d+)|(\\d+))\\.(m3u8|aac)")) != null) {
            JsonObject ch = st.find("channels", g[1]);
            if (ch == null || st.channelDenied(s.user(), ch) != null) throw new Fail(404, "Нет доступа");
            String segments = "/media/ch/" + g[1] + "/";
            if (g[2].equals("live") && g[5].equals("m3u8"))
                return Media.playlist(segments, token, Media.lastLiveSegment(now) - Media.LIVE_WINDOW + 1, Media.LIVE_WINDOW, true);
            if (g[3] != null && g[5].equals("m3u8")) {
                // An archive covers up to four hours, 2250 segments, from ts, capped at the last
                // finished segment. ts = 640 gives first = 100, and last is the smaller of 2350
                // and the live edge.
                long first = Media.segmentAt(Long.parseLong(g[3])), last = Math.min(first + 4 * 3600 * 1000 / Media.SEGMENT_MS, Media.lastLiveSegment(now));
                if (ch.get("archived_days").getAsInt() == 0 || last < first) throw new Fail(404, "Нет записи");
                return Media.playlist(segments, token, first, last - first + 1, false);
            }
            // A segment is served only once it has fully passed, and later numbers fall through to
            // 404. Other combinations, such as live.aac, also end in 404.
            if (g[4] != null && g[5].equals("aac") && Long.parseLong(g[4]) <= Media.lastLiveSegment(now)) return Media.segment(Long.parseLong(g[4]));
        }
        if ((g = match(r, "GET /media/vod/(\\d+)/(\\d+)/(index|\\d+)\\.(m3u8|aac)")) != null) {
            JsonObject v = st.find("videos", g[1]);
            JsonObject item = v == null ? null : g[2].equals("0") ? v : TvState.find(TvState.objs(v, "episodes"), g[2]);
            if (item == null || !item.has("duration") || st.videoDenied(s.user(), v) != null) throw new Fail(404, "Нет доступа");
            // Duration in seconds rounded up to whole segments. 100 s gives (100000 + 6399) / 6400
            // = 16 segments.
            long count = (item.get("duration").getAsLong() * 1000 + Media.SEGMENT_MS - 1) / Media.SEGMENT_MS;
            if (g[3].equals("index") && g[4].equals("m3u8")) return Media.playlist("/media/vod/" + g[1] + "/" + g[2] + "/", token, 0, count, false);
            // Segment numbers run from 0 to count - 1, matching the VOD playlist.
            if (!g[3].equals("index") && g[4].equals("aac") && Long.parseLong(g[3]) < count) return Media.segment(Long.parseLong(g[3]));
        }
        // Reached by every path or check that matched no rule above.
        throw new Fail(404, "Нет такого файла");
    }
}
