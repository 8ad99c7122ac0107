// Part of the backend stand-in (see Backend.java): the media it serves. Videos and audio are small real MP4 files
// (ftyp + moov/mvhd with their duration, no tracks); pictures are small one-colour PNGs.
package backend;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Media {
    /** An MP4 whose movie header says it lasts durationMs. */
    public static byte[] mp4(int durationMs) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(20); out.writeBytes("ftyp"); out.writeBytes("isom"); out.writeInt(512); out.writeBytes("isom");
            out.writeInt(8 + 108); out.writeBytes("moov");
            out.writeInt(108); out.writeBytes("mvhd");
            out.writeInt(0); out.writeInt(0); out.writeInt(0); // version/flags, creation, modification
            out.writeInt(1000); out.writeInt(durationMs);      // timescale (ms), duration
            out.writeInt(0x00010000); out.writeShort(0x0100); out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) out.writeInt(m);
            out.write(new byte[24]);
            out.writeInt(2);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A size x size PNG of one colour (0xRRGGBB). */
    public static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8 & 0xff); raw.write(rgb & 0xff); }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buf = new byte[raw.size() + 64];
            int n = deflater.deflate(buf);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size); h.writeInt(size); h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /** Seed media: each entry of seed.media is {name, seconds} for a video or {name, rgb} for a picture. */
    static void makeSeedFiles(Backend b) {
        for (JsonElement e : b.seed.getAsJsonArray("media")) {
            String name = e.getAsJsonObject().get("name").getAsString();
            b.files.put(name, e.getAsJsonObject().has("seconds")
                    ? mp4(e.getAsJsonObject().get("seconds").getAsInt() * 1000)
                    : png(32, Integer.parseInt(e.getAsJsonObject().get("rgb").getAsString(), 16)));
        }
    }

    static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".txt")) return "text/plain";
        return "video/mp4";
    }
}
