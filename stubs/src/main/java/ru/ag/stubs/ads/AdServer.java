/*
 * Plain stand-in for the ad servers and tracking pixels the ad SDK and the legacy ad module call
 * (ad services that can't be had here). /ads/vast/{kind} answers a VAST 3 document built from the
 * request: kind "video" (an inline linear ad), "wrapper" (a wrapper leading to a video ad),
 * "vpaid" and "mraid" (inline ads with a VPAID script or an MRAID page as creative), "empty" (no
 * ad) and "error" (a server error); query: id (ad id), dur (seconds), skip (skip offset seconds),
 * click=0 (not clickable), event (one more tracking event of that name). The ads' media (a silent
 * clip of the ad's length stands in for the video), VPAID script, MRAID page and click-through page
 * are served here too; every request, among them the tracking hits on /ads/pixel, is recorded for
 * the tests to read.
 */
package ru.ag.stubs.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import ru.ag.stubs.StubServer;
import ru.ag.stubs.player.PlayerApi;

public final class AdServer implements HttpHandler {
    public static final String PATH = "/ads/";
    private static final List<String> EVENTS = List.of("creativeView", "start", "firstQuartile", "midpoint",
            "thirdQuartile", "complete", "mute", "unmute", "pause", "resume", "skip", "close");
    private static final List<Hit> HITS = new ArrayList<>();

    /**
     * One request: its path and query. A pixel hit has the ad as "ad" and the event as "ev"
     * ("impression", "click", "error" or a VAST tracking event).
     */
    public record Hit(String path, Map<String, String> query) {
        public String event() {
            return query.get("ad") + ":" + query.get("ev");
        }
    }

    public static HttpHandler handler() {
        return new AdServer();
    }

    public static List<Hit> hits() {
        synchronized (HITS) {
            return List.copyOf(HITS);
        }
    }

    public static void reset() {
        synchronized (HITS) {
            HITS.clear();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), base = StubServer.base(ex);
        Map<String, String> q = StubServer.query(ex);
        String id = q.getOrDefault("id", "ad"), name = path.replaceAll(".*/", "").replaceAll("\\..*", "");
        int dur = Integer.parseInt(q.getOrDefault("dur", "10"));
        synchronized (HITS) {
            HITS.add(new Hit(path, q));
        }
        if (path.startsWith("/ads/vast/")) {
            if (name.equals("error")) {
                StubServer.send(ex, 500, "text/plain", new byte[0]);
            } else {
                send(ex, "application/xml", name.equals("empty") ? "<VAST version=\"3.0\"/>" : vast(base, name, id, dur, q));
            }
        } else if (path.startsWith("/ads/media/")) {
            StubServer.send(ex, 200, "audio/aac", PlayerApi.silence(ByteBuffer.allocate(dur * 47 * 11), dur * 47).array());
        } else if (path.startsWith("/ads/vpaid/")) {
            send(ex, "application/javascript", vpaid(name));
        } else if (path.startsWith("/ads/mraid/")) {
            send(ex, "text/html", mraid(base, name, dur));
        } else if (path.startsWith("/ads/click/")) {
            send(ex, "text/html", "<html><body>Advertiser of " + name + "</body></html>");
        } else if (path.startsWith("/ads/pixel")) {
            StubServer.send(ex, 204, "image/gif", new byte[0]);
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        StubServer.send(ex, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String pixel(String base, String id, String event) {
        return "<![CDATA[" + base + "/ads/pixel?ad=" + id + "&ev=" + event + "]]>";
    }

    private static String vast(String base, String kind, String id, int dur, Map<String, String> q) {
        StringBuilder tracking = new StringBuilder();
        String owner = kind.equals("wrapper") ? "w-" + id : id;
        for (String event : EVENTS) {
            tracking.append("<Tracking event=\"").append(event).append("\">").append(pixel(base, owner, event)).append("</Tracking>");
        }
        if (q.containsKey("event")) tracking.append("<Tracking event=\"" + q.get("event") + "\">").append(pixel(base, owner, q.get("event"))).append("</Tracking>");
        String head = "<VAST version=\"3.0\"><Ad id=\"" + owner + "\">";
        String common = "<AdSystem>stub</AdSystem><Impression>" + pixel(base, owner, "impression") + "</Impression>"
                + "<Error>" + pixel(base, owner, "error") + "</Error>";
        if (kind.equals("wrapper")) {
            return head + "<Wrapper>" + common + "<VASTAdTagURI><![CDATA[" + base + "/ads/vast/video?id=" + id
                    + "&dur=" + dur + "]]></VASTAdTagURI><Creatives><Creative><Linear><TrackingEvents>" + tracking
                    + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
        }
        String media = switch (kind) {
            case "vpaid" -> "<MediaFile type=\"application/javascript\" apiFramework=\"VPAID\" width=\"640\" height=\"360\">"
                    + "<![CDATA[" + base + "/ads/vpaid/" + id + ".js]]></MediaFile>";
            case "mraid" -> "<MediaFile type=\"text/html\" width=\"640\" height=\"360\"><![CDATA[" + base + "/ads/mraid/"
                    + id + ".html?dur=" + dur + "]]></MediaFile>";
            default -> "<MediaFile id=\"" + id + "\" delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\""
                    + " bitrate=\"800\"><![CDATA[" + base + "/ads/media/" + id + ".mp4?dur=" + dur + "]]></MediaFile>";
        };
        String skip = q.containsKey("skip") ? " skipoffset=\"" + clock(Integer.parseInt(q.get("skip"))) + "\"" : "";
        return head + "<InLine>" + common + "<AdTitle>Реклама " + id + "</AdTitle><Creatives><Creative><Linear" + skip + ">"
                + "<Duration>" + clock(dur) + "</Duration><TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<AdParameters><![CDATA[{\"duration\":" + dur + "}]]></AdParameters>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "/ads/click/" + id + "]]></ClickThrough>"
                + "<ClickTracking>" + pixel(base, id, "click") + "</ClickTracking></VideoClicks>"
                + "<MediaFiles>" + media + "</MediaFiles></Linear></Creative></Creatives>"
                + "<Extensions><Extension type=\"isClickable\">" + (q.getOrDefault("click", "1")) + "</Extension>"
                + "<Extension type=\"AdTitle\">Реклама " + id + "</Extension>"
                + "<Extension type=\"linkTxt\">На сайт</Extension></Extensions></InLine></Ad></VAST>";
    }

    private static String clock(int seconds) {
        return String.format("00:%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A VPAID 2.0 ad: it loads on initAd, starts on startAd and stops itself after its duration. */
    private static String vpaid(String id) {
        return """
                window.getVPAIDAd = function () {
                  var handlers = {}, duration = 10, timers = [];
                  function fire(name) { (handlers[name] || []).forEach(function (h) { h(); }); }
                  return {
                    handshakeVersion: function () { return '2.0'; },
                    subscribe: function (fn, name) { (handlers[name] = handlers[name] || []).push(fn); },
                    unsubscribe: function (fn, name) { handlers[name] = []; },
                    initAd: function (w, h, mode, bitrate, creativeData) {
                      duration = JSON.parse(creativeData.AdParameters || '{}').duration || duration;
                      fire('AdLoaded');
                    },
                    startAd: function () {
                      fire('AdStarted'); fire('AdImpression'); fire('AdVideoStart');
                      [['AdVideoFirstQuartile', 0.25], ['AdVideoMidPoint', 0.5], ['AdVideoThirdQuartile', 0.75],
                       ['AdVideoComplete', 1]].forEach(function (q) {
                        timers.push(setTimeout(function () { fire(q[0]); }, q[1] * duration * 1000));
                      });
                      timers.push(setTimeout(function () { fire('AdStopped'); }, duration * 1000 + 100));
                    },
                    stopAd: function () { timers.forEach(clearTimeout); fire('AdStopped'); },
                    skipAd: function () { timers.forEach(clearTimeout); fire('AdSkipped'); },
                    pauseAd: function () { fire('AdPaused'); },
                    resumeAd: function () { fire('AdPlaying'); },
                    getAdVolume: function () { return 1; },
                    setAdVolume: function () {}
                  };
                };
                // ad ID
                """.replace("ID", id);
    }

    /** An MRAID ad: a banner that opens the advertiser's page when tapped and closes itself after its duration. */
    private static String mraid(String base, String id, int dur) {
        return "<html><head><script src=\"mraid.js\"></script></head><body>"
                + "<div id=\"ad\" onclick=\"mraid.open('" + base + "/ads/click/" + id + "')\">Реклама " + id + "</div>"
                + "<script>function start() { setTimeout(function () { mraid.close(); }, " + dur * 1000 + "); }"
                + "if (mraid.getState() === 'loading') mraid.addEventListener('ready', start); else start();</script>"
                + "</body></html>";
    }
}
