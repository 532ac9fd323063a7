// Part of the CameraKit stand-in (com.flurgle.camerakit): writes a minimal MP4 (ISO base media file)
// whose one video track holds a single JPEG frame ('jpeg' sample entry) lasting the given time.
package com.flurgle.camerakit;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds every box in memory, innermost first, by nesting byte arrays through box(), then writes
 * ftyp, mdat holding the JPEG, and moov, in that order.
 */
final class JpegMovie {
    private static final int[] IDENTITY = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
    private static final int TIMESCALE = 1000;

    private JpegMovie() {}

    static void write(File file, byte[] jpeg, int width, int height, long durationMs) throws IOException {
        int duration = (int) Math.min(durationMs, Integer.MAX_VALUE);
        byte[] ftyp = box("ftyp", new Fields().tag("isom").u32(0x200).tag("isom").tag("iso2").tag("mp41").bytes());
        // The one chunk starts right after ftyp and the 8-byte mdat header, since mdat is written
        // second; moving mdat or putting another box before it means changing this offset.
        int chunkOffset = ftyp.length + 8;

        Fields mvhd = new Fields().u32(0).u32(0).u32(0).u32(TIMESCALE).u32(duration).u32(0x10000).u16(0x100).u16(0)
                .u32(0).u32(0).matrix().zeros(24).u32(2);
        Fields tkhd = new Fields().u32(3).u32(0).u32(0).u32(1).u32(0).u32(duration).u32(0).u32(0)
                .u16(0).u16(0).u16(0).u16(0).matrix().u32(width << 16).u32(height << 16);
        Fields mdhd = new Fields().u32(0).u32(0).u32(0).u32(TIMESCALE).u32(duration).u16(('u' - 0x60) << 10 | ('n' - 0x60) << 5 | ('d' - 0x60)).u16(0);
        Fields hdlr = new Fields().u32(0).u32(0).tag("vide").zeros(12).text("VideoHandler");
        Fields vmhd = new Fields().u32(1).zeros(8);
        byte[] dref = box("dref", new Fields().u32(0).u32(1).bytes(), box("url ", new Fields().u32(1).bytes()));
        Fields jpegEntry = new Fields().zeros(6).u16(1).zeros(16).u16(width).u16(height).u32(0x480000).u32(0x480000)
                .u32(0).u16(1).zeros(32).u16(0x18).u16(0xffff);
        byte[] stsd = box("stsd", new Fields().u32(0).u32(1).bytes(), box("jpeg", jpegEntry.bytes()));
        byte[] stbl = box("stbl", stsd,
                box("stts", new Fields().u32(0).u32(1).u32(1).u32(duration).bytes()),
                box("stsc", new Fields().u32(0).u32(1).u32(1).u32(1).u32(1).bytes()),
                box("stsz", new Fields().u32(0).u32(0).u32(1).u32(jpeg.length).bytes()),
                box("stco", new Fields().u32(0).u32(1).u32(chunkOffset).bytes()));
        byte[] minf = box("minf", box("vmhd", vmhd.bytes()), box("dinf", dref), stbl);
        byte[] mdia = box("mdia", box("mdhd", mdhd.bytes()), box("hdlr", hdlr.bytes()), minf);
        byte[] moov = box("moov", box("mvhd", mvhd.bytes()), box("trak", box("tkhd", tkhd.bytes()), mdia));

        try (OutputStream out = new FileOutputStream(file)) {
            out.write(ftyp);
            out.write(box("mdat", jpeg));
            out.write(moov);
        }
    }

    /** A box: 32-bit size, four-letter type, then the contents in order. */
    private static byte[] box(String type, byte[]... contents) throws IOException {
        Fields box = new Fields();
        int size = 8;
        for (byte[] c : contents) size += c.length;
        box.u32(size).tag(type);
        for (byte[] c : contents) box.out.write(c);
        return box.bytes();
    }

    /** Big-endian field writer. */
    private static final class Fields {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(buffer);

        Fields u32(int v) throws IOException { out.writeInt(v); return this; }
        Fields u16(int v) throws IOException { out.writeShort(v); return this; }
        Fields zeros(int n) throws IOException { out.write(new byte[n]); return this; }
        Fields tag(String s) throws IOException { out.write(s.getBytes(StandardCharsets.US_ASCII)); return this; }
        Fields text(String s) throws IOException { tag(s); out.write(0); return this; }

        Fields matrix() throws IOException {
            for (int v : IDENTITY) out.writeInt(v);
            return this;
        }

        byte[] bytes() {
            return buffer.toByteArray();
        }
    }
}
