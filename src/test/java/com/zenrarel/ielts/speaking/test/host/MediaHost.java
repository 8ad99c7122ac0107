package com.zenrarel.ielts.speaking.test.host;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host's media devices under Robolectric. Players learn each source's duration from the source itself (the MP4
 * movie header of a video, the size of a WAV recording), and the microphone is a stand-in that writes a real,
 * silent WAV file of the recorded length (on the app's clock) to the output path when recording stops.
 */
public final class MediaHost {
    private MediaHost() {}

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationOf(pathOf(source)), 0));
    }

    static String pathOf(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Duration in ms of a local file or a URL; a source that can't be read plays for no time. */
    static int durationOf(String source) {
        try {
            byte[] data;
            if (source.startsWith("http")) {
                try (InputStream in = new URL(source).openStream()) { data = in.readAllBytes(); }
            } else {
                data = Files.readAllBytes(Paths.get(source.startsWith("file:") ? Uri.parse(source).getPath() : source));
            }
            return duration(data);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    static int duration(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        if (data.length >= 44 && new String(data, 0, 4).equals("RIFF")) { // WAV: data bytes / byte rate
            return (int) ((Integer.reverseBytes(b.getInt(40)) & 0xffffffffL) * 1000 / Integer.reverseBytes(b.getInt(28)));
        }
        for (int i = 4; i + 20 < data.length; i++) { // MP4: the movie header's duration / timescale
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                return (int) (b.getInt(i + 20) * 1000L / b.getInt(i + 16));
            }
        }
        return 0;
    }

    /** The microphone: records silence for as long as it runs. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private String output;
        private long startedAt;

        @Override
        @Implementation
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            output = path;
        }

        @Override
        @Implementation
        protected void start() {
            super.start();
            startedAt = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            if (output == null) return;
            try (FileOutputStream out = new FileOutputStream(output)) {
                out.write(wav((int) (SystemClock.uptimeMillis() - startedAt)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** 8 kHz, 8-bit mono silence of the given length. */
        static byte[] wav(int ms) throws IOException {
            int rate = 8000, size = Math.max(1, rate * ms / 1000);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBytes("RIFF"); out.writeInt(Integer.reverseBytes(36 + size)); out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16)); out.writeShort(Short.reverseBytes((short) 1)); out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate)); out.writeInt(Integer.reverseBytes(rate));
            out.writeShort(Short.reverseBytes((short) 1)); out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data"); out.writeInt(Integer.reverseBytes(size));
            byte[] silence = new byte[size];
            java.util.Arrays.fill(silence, (byte) 0x80);
            out.write(silence);
            return bytes.toByteArray();
        }
    }

    /** Metadata of a media source: its duration, read from the source. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Override
        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            DataSource source = DataSource.toDataSource(context, uri);
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationOf(pathOf(source))));
            super.setDataSource(context, uri);
        }
    }
}
