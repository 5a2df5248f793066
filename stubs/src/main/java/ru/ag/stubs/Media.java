/*
 * Local replacement for the TV API server that can't be had: the media it hands out. HLS
 * playlists (live window, archive from a time, VOD of a duration) of packed-audio segments, each
 * segment 6.4 s of silent AAC (ADTS) led by the ID3 PRIV timestamp HLS packed audio carries, and
 * small solid-colour PNG images.
 */
package ru.ag.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

final class Media {
    /** One segment: 300 AAC frames of 1024 samples at 48 kHz. */
    static final long SEGMENT_MS = 6400;
    static final int LIVE_WINDOW = 6;
    static final String M3U8 = "application/vnd.apple.mpegurl";
    private static final int FRAMES = 300;
    /** ADTS header (AAC LC, 48 kHz, mono, 11-byte frame) + a raw block of one silent channel element. */
    private static final byte[] SILENT_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x4C, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};
    private static final byte[] PRIV_OWNER = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.US_ASCII);

    private Media() {
    }

    /** Segment number of the last segment that has fully passed at nowMs (segment n starts at n * 6.4 s). */
    static long lastLiveSegment(long nowMs) {
        return nowMs / SEGMENT_MS - 1;
    }

    static long segmentAt(long epochSeconds) {
        return epochSeconds * 1000 / SEGMENT_MS;
    }

    /** Segments first .. first+count-1 under segmentPath ("/media/.../"); open-ended when live. */
    static String playlist(String segmentPath, String token, long first, long count, boolean live) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:7\n");
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (!live) sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = first; n < first + count; n++)
            sb.append("#EXTINF:6.400,\n").append(segmentPath).append(n).append(".aac?token=").append(token).append('\n');
        if (!live) sb.append("#EXT-X-ENDLIST\n");
        return sb.toString();
    }

    /** Segment n: its 90 kHz start time (n * 6.4 s, 33 bits) in an ID3v2.4 PRIV frame, then silence. */
    static byte[] segment(long n) {
        int frame = PRIV_OWNER.length + 8;
        ByteBuffer b = ByteBuffer.allocate(10 + 10 + frame + FRAMES * SILENT_FRAME.length);
        b.put("ID3".getBytes(StandardCharsets.US_ASCII)).put((byte) 4).put((byte) 0).put((byte) 0).putInt(10 + frame);
        b.put("PRIV".getBytes(StandardCharsets.US_ASCII)).putInt(frame).putShort((short) 0);
        b.put(PRIV_OWNER).putLong(n * SEGMENT_MS * 90 & 0x1FFFFFFFFL);
        for (int i = 0; i < FRAMES; i++) b.put(SILENT_FRAME);
        return b.array();
    }

    /** A 64x36 PNG of one colour picked from the name, dark enough for white text. */
    static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.55f);
        for (int y = 0; y < 36; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
