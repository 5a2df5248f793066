/*
 * Local replacement for the live player's media servers that can't be had: the MPEG-TS segments
 * of a live channel's video variants. Each segment carries PAT, PMT and four H.264 key frames of
 * the variant's size (SPS and PPS before each, a slice header and blank picture data after),
 * time-stamped from the segment's place in the live timeline.
 */
package ru.ag.stubs.player;

import java.io.ByteArrayOutputStream;

final class TsVideo {
    private static final int PMT_PID = 0x1000, VIDEO_PID = 0x100, FRAMES = 4;
    private final int[] continuity = new int[0x2000];
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private TsVideo() {
    }

    /** Segment n (it starts at n * segmentMs of stream time) of a width x height variant. */
    static byte[] segment(long n, long segmentMs, int width, int height) {
        TsVideo ts = new TsVideo();
        ts.packets(0, true, section(0x00, new byte[]{0x00, 0x01, (byte) 0xC1, 0, 0, 0x00, 0x01, (byte) 0xF0, 0x00}));
        ts.packets(PMT_PID, true, section(0x02, new byte[]{0x00, 0x01, (byte) 0xC1, 0, 0, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00,
                0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00}));
        for (int i = 0; i < FRAMES; i++) {
            long pts = (n * segmentMs + i * segmentMs / FRAMES) * 90 & 0x1FFFFFFFFL;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5});
            pes.writeBytes(new byte[]{(byte) (0x21 | (pts >> 29 & 0x0E)), (byte) (pts >> 22), (byte) (pts >> 14 | 1),
                    (byte) (pts >> 7), (byte) (pts << 1 | 1)});
            nal(pes, 0x09, new byte[]{(byte) 0xF0});
            nal(pes, 0x67, sps(width, height));
            nal(pes, 0x68, pps());
            nal(pes, 0x65, slice(i));
            ts.packets(VIDEO_PID, false, pes.toByteArray());
        }
        return ts.out.toByteArray();
    }

    /** A PSI section (pointer field first) with its MPEG-2 CRC; the rest of the packet is 0xFF. */
    private static byte[] section(int tableId, byte[] body) {
        int length = body.length + 4;
        byte[] s = new byte[4 + body.length + 4];
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | length >> 8);
        s[3] = (byte) length;
        System.arraycopy(body, 0, s, 4, body.length);
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < 4 + body.length; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) s[4 + body.length + i] = (byte) (crc >> 24 - 8 * i);
        return s;
    }

    /** Splits a payload into 188-byte packets; the last one is filled up by its adaptation field. */
    private void packets(int pid, boolean psi, byte[] payload) {
        for (int at = 0; at < payload.length || at == 0; ) {
            int room = 184, left = payload.length - at;
            out.write(0x47);
            out.write((at == 0 ? 0x40 : 0) | pid >> 8);
            out.write(pid);
            if (left >= room || psi) {
                out.write(0x10 | continuity[pid]++ & 0x0F);
                int take = Math.min(left, room);
                out.write(payload, at, take);
                for (int i = take; i < room; i++) out.write(0xFF);
                at += take;
            } else {
                out.write(0x30 | continuity[pid]++ & 0x0F);
                int stuffing = room - left - 1;
                out.write(stuffing);
                if (stuffing > 0) {
                    out.write(0x00);
                    for (int i = 1; i < stuffing; i++) out.write(0xFF);
                }
                out.write(payload, at, left);
                at += left;
            }
        }
    }

    private static void nal(ByteArrayOutputStream pes, int header, byte[] rbsp) {
        pes.writeBytes(new byte[]{0, 0, 0, 1, (byte) header});
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros == 2 && (b & 0xFF) <= 3) {
                pes.write(3);
                zeros = 0;
            }
            pes.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /** Baseline profile, level 3.0, 4:2:0, no cropping (sizes are whole macroblocks), no VUI. */
    private static byte[] sps(int width, int height) {
        Bits b = new Bits();
        b.u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0);
        b.ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
        return b.rbsp();
    }

    private static byte[] pps() {
        return new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).ue(0).ue(0).ue(0)
                .u(1, 1).u(1, 0).u(1, 0).rbsp();
    }

    /** An I slice header of an IDR picture, then blank picture data. */
    private static byte[] slice(int idrPicId) {
        Bits b = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(idrPicId);
        for (int i = 0; i < 64; i++) b.u(8, 0xAA);
        return b.rbsp();
    }

    /** Writes bits most significant first, with exp-Golomb codes. */
    private static final class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current, count;

        Bits u(int bits, long value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (int) (value >> i & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        byte[] rbsp() {
            u(1, 1);
            while (count != 0) u(1, 0);
            return bytes.toByteArray();
        }
    }
}
