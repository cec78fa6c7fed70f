// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): its file side.
// Reads media facts from the files themselves (MP4/M4A/MOV with mp4parser, WAV and MP3 headers, images
// with BitmapFactory) and writes MP4 output without re-encoding: sample ranges cut out of MP4 and MP3
// sources, and still images as single JPEG frames.
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.ESDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.SLConfigDescriptor;
import org.mp4parser.boxes.iso14496.part12.CompositionTimeToSample;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Edit;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.WrappingTrack;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.muxer.tracks.MP3TrackImpl;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * probe picks a reader from the file's first bytes, after localFile has turned an http(s) address
 * into a cached download, and gives null on any failure. write builds one Movie, where joined
 * makes each list of pieces into a track with piece and cut. It brings the parts to one timescale
 * and speed and appends them, adding an edit list only when a gap comes before a part. Progress is
 * checked before each piece across all lists, and a false answer throws InterruptedIOException.
 * Every source that was opened is closed at the end, even when the write fails.
 */
final class NvsMediaIO {
    static final int TYPE_AV = 0;
    static final int TYPE_AUDIO = 1;
    static final int TYPE_IMAGE = 2;
    /** Length the engine gives a still image appended without trim points. */
    static final long IMAGE_DEFAULT_DURATION_US = 4_000_000L;

    static final String FORMAT_MP4 = "mp4";
    static final String FORMAT_MP3 = "mp3";
    static final String FORMAT_WAV = "wav";
    static final String FORMAT_IMAGE = "image";

    /** What a media file holds. */
    static final class Facts {
        final String file;
        final String format;
        final int type;
        final long durationUs;
        final int width;
        final int height;
        final boolean hasVideo;
        final boolean hasAudio;

        Facts(String file, String format, int type, long durationUs, int width, int height, boolean hasVideo,
              boolean hasAudio) {
            this.file = file;
            this.format = format;
            this.type = type;
            this.durationUs = durationUs;
            this.width = width;
            this.height = height;
            this.hasVideo = hasVideo;
            this.hasAudio = hasAudio;
        }
    }

    /** A range of one source, in source time, played at the given speed from atUs of the output. */
    static final class Piece {
        final Facts source;
        final long fromUs;
        final long toUs;
        final double speed;
        final long atUs;

        Piece(Facts source, long fromUs, long toUs, double speed, long atUs) {
            this.source = source;
            this.fromUs = fromUs;
            this.toUs = toUs;
            this.speed = speed;
            this.atUs = atUs;
        }
    }

    interface Progress {
        /** Returns false to stop the work. */
        boolean onProgress(float done);
    }

    private NvsMediaIO() {
    }

    /** The facts of a file or http(s) address, or null when it is missing or no media. */
    static Facts probe(String path) {
        String file = localFile(path);
        if (file == null || !new File(file).isFile()) {
            return null;
        }
        try {
            if (mp4Magic(file)) {
                return probeMp4(file);
            }
            byte[] head = readHead(file, 12);
            String riff = new String(head, 0, 4, StandardCharsets.US_ASCII);
            String form = new String(head, 8, 4, StandardCharsets.US_ASCII);
            if ("RIFF".equals(riff) && "WAVE".equals(form)) {
                return probeWav(file);
            }
            int b0 = head[0] & 0xff;
            int b1 = head[1] & 0xff;
            boolean image = (b0 == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G')
                    || (b0 == 0xff && b1 == 0xd8) || (head[0] == 'G' && head[1] == 'I' && head[2] == 'F')
                    || (head[0] == 'B' && head[1] == 'M') || ("RIFF".equals(riff) && "WEBP".equals(form));
            if (image) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                try (InputStream in = new FileInputStream(file)) {
                    BitmapFactory.decodeStream(in, null, opts);
                }
                return new Facts(file, FORMAT_IMAGE, TYPE_IMAGE, IMAGE_DEFAULT_DURATION_US, Math.max(0, opts.outWidth),
                        Math.max(0, opts.outHeight), true, false);
            }
            if ((head[0] == 'I' && head[1] == 'D' && head[2] == '3') || (b0 == 0xff && (b1 & 0xe0) == 0xe0)) {
                return probeMp3(file);
            }
            return null;
        } catch (IOException | RuntimeException | AssertionError e) {
            return null;
        }
    }

    /** A local file for the path; an http(s) source is fetched once into the cache folder. */
    private static String localFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return path;
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "nvs-stand-in-cache");
        File cached = new File(dir, Integer.toHexString(path.hashCode()) + "_" + path.length());
        if (cached.isFile()) {
            return cached.getPath();
        }
        try (InputStream in = new URL(path).openStream()) {
            dir.mkdirs();
            File part = new File(dir, cached.getName() + ".part");
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(part.toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return cached.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readHead(String file, int n) throws IOException {
        byte[] b = new byte[n];
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            int read = f.read(b);
            if (read < n) {
                return new byte[n];
            }
        }
        return b;
    }

    private static boolean mp4Magic(String file) {
        try {
            String box = new String(readHead(file, 8), 4, 4, StandardCharsets.US_ASCII);
            return box.equals("ftyp") || box.equals("moov") || box.equals("mdat") || box.equals("free")
                    || box.equals("wide") || box.equals("skip");
        } catch (IOException e) {
            return false;
        }
    }

    private static Facts probeMp4(String file) throws IOException {
        Movie movie = MovieCreator.build(file);
        try {
            long durationUs = 0;
            int width = 0;
            int height = 0;
            boolean video = false;
            boolean audio = false;
            for (Track t : movie.getTracks()) {
                long us = t.getDuration() * 1_000_000L / t.getTrackMetaData().getTimescale();
                if (!t.getEdits().isEmpty()) {
                    double seconds = 0;
                    for (Edit e : t.getEdits()) {
                        seconds += e.getSegmentDuration();
                    }
                    us = Math.round(seconds * 1_000_000);
                }
                durationUs = Math.max(durationUs, us);
                if ("vide".equals(t.getHandler()) && !video) {
                    video = true;
                    width = (int) t.getTrackMetaData().getWidth();
                    height = (int) t.getTrackMetaData().getHeight();
                } else if ("soun".equals(t.getHandler())) {
                    audio = true;
                }
            }
            if (!video && !audio) {
                return null;
            }
            return new Facts(file, FORMAT_MP4, video ? TYPE_AV : TYPE_AUDIO, durationUs, width, height, video, audio);
        } finally {
            close(movie);
        }
    }

    private static Facts probeWav(String file) throws IOException {
        byte[] all = Files.readAllBytes(new File(file).toPath());
        ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 12;
        long byteRate = 0;
        while (pos + 8 <= all.length) {
            String id = new String(all, pos, 4, StandardCharsets.US_ASCII);
            long size = b.getInt(pos + 4) & 0xffffffffL;
            if (id.equals("fmt ")) {
                byteRate = b.getInt(pos + 16) & 0xffffffffL;
            } else if (id.equals("data") && byteRate > 0) {
                long data = Math.min(size, all.length - pos - 8);
                return new Facts(file, FORMAT_WAV, TYPE_AUDIO, data * 1_000_000L / byteRate, 0, 0, false, true);
            }
            pos += 8 + (int) size + (int) (size & 1);
        }
        return null;
    }

    private static final int[][] MP3_KBPS = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},  // MPEG-1 layer III
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};     // MPEG-2/2.5 layer III
    private static final int[] MP3_RATES = {44100, 48000, 32000};

    /** Counts the MPEG layer III frames of the file; null when it has none. */
    private static Facts probeMp3(String file) throws IOException {
        byte[] d = Files.readAllBytes(new File(file).toPath());
        int pos = 0;
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            pos = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        }
        double seconds = 0;
        int frames = 0;
        while (pos + 4 <= d.length) {
            int h = (d[pos] & 0xff) << 24 | (d[pos + 1] & 0xff) << 16 | (d[pos + 2] & 0xff) << 8 | (d[pos + 3] & 0xff);
            int version = (h >> 19) & 3;   // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
            int layer = (h >> 17) & 3;     // 1 = layer III
            int bitrate = (h >> 12) & 15;
            int rate = (h >> 10) & 3;
            if ((h & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                if (frames > 0) {
                    break;
                }
                pos++;
                continue;
            }
            boolean v1 = version == 3;
            int sampleRate = MP3_RATES[rate] >> (v1 ? 0 : version == 2 ? 1 : 2);
            int samples = v1 ? 1152 : 576;
            int length = samples / 8 * MP3_KBPS[v1 ? 0 : 1][bitrate] * 1000 / sampleRate + ((h >> 9) & 1);
            seconds += (double) samples / sampleRate;
            frames++;
            pos += length;
        }
        return frames < 2 ? null : new Facts(file, FORMAT_MP3, TYPE_AUDIO, (long) (seconds * 1_000_000L), 0, 0, false, true);
    }

    /**
     * Writes an MP4 at out: one video track made of the video pieces (if withVideo) and one audio track per
     * list of audio pieces. A piece of an MP4 or MP3 source gives the samples of its range; a still image
     * one JPEG frame lasting the piece; a WAV source nothing (it would need encoding). Fails with an
     * IOException when a source can't be read or nothing at all is left to write.
     */
    static void write(List<Piece> video, List<List<Piece>> audios, boolean withVideo, File out, Progress progress)
            throws IOException {
        write(video, audios, withVideo, false, out, progress);
    }

    /**
     * As above; reversed plays every track backwards, by sample order. That needs no decoding only where
     * every sample stands alone (key frames, audio frames): video with other frames fails with an IOException.
     */
    static void write(List<Piece> video, List<List<Piece>> audios, boolean withVideo, boolean reversed, File out,
                      Progress progress) throws IOException {
        List<Closeable> opened = new ArrayList<>();
        try {
            // The header is written on the tracks' common multiple timescale, but edit lists on
            // Movie.getTimescale() (their common divisor): both must be the one.
            Movie result = new Movie() {
                @Override
                public long getTimescale() {
                    return new DefaultMp4Builder().getTimescale(this);
                }
            };
            int total = video.size();
            for (List<Piece> a : audios) {
                total += a.size();
            }
            int[] done = {0};
            if (withVideo) {
                Track t = joined(video, "vide", opened, progress, done, total);
                if (t != null) {
                    result.addTrack(reversed ? new ReversedTrack(t) : t);
                }
            }
            for (List<Piece> a : audios) {
                Track t = joined(a, "soun", opened, progress, done, total);
                if (t != null) {
                    result.addTrack(reversed ? new ReversedTrack(t) : t);
                }
            }
            if (result.getTracks().isEmpty()) {
                throw new IOException("nothing to write: no source in the range gives samples");
            }
            File parent = out.getAbsoluteFile().getParentFile();
            if (parent == null || !parent.isDirectory()) {
                throw new IOException("no folder for " + out);
            }
            try (FileOutputStream fos = new FileOutputStream(out); FileChannel ch = fos.getChannel()) {
                new DefaultMp4Builder().build(result).writeContainer(ch);
            }
        } finally {
            for (Closeable c : opened) {
                c.close();
            }
        }
    }

    private static Track joined(List<Piece> pieces, String handler, List<Closeable> opened, Progress progress,
                                int[] done, int total) throws IOException {
        List<Track> parts = new ArrayList<>();
        List<Piece> kept = new ArrayList<>();
        for (Piece p : pieces) {
            if (!progress.onProgress(total == 0 ? 0 : (float) done[0] / total)) {
                throw new InterruptedIOException();
            }
            done[0]++;
            Track cut = piece(p, handler, opened);
            if (cut != null) {
                parts.add(cut);
                kept.add(p);
            }
        }
        if (parts.isEmpty()) {
            return null;
        }
        // One timescale for all parts (fine enough for speed changes), as appending needs.
        long timescale = 1000;
        for (Track t : parts) {
            timescale = Math.max(timescale, t.getTrackMetaData().getTimescale());
        }
        // Edits keep each part at its place: an empty edit stands for a gap (a still left out, a pause).
        List<Edit> edits = new ArrayList<>();
        boolean gaps = false;
        double end = 0;
        long media = 0;
        for (int i = 0; i < parts.size(); i++) {
            Track t = parts.get(i);
            if (kept.get(i).speed != 1.0 || t.getTrackMetaData().getTimescale() != timescale) {
                t = new RetimedTrack(t, timescale, kept.get(i).speed);
                parts.set(i, t);
            }
            double at = kept.get(i).atUs / 1e6;
            if (at - end > 0.001) {
                edits.add(new Edit(-1, timescale, 1.0, at - end));
                end = at;
                gaps = true;
            }
            edits.add(new Edit(media, timescale, 1.0, (double) t.getDuration() / timescale));
            media += t.getDuration();
            end += (double) t.getDuration() / timescale;
        }
        Track joined = parts.size() == 1 ? parts.get(0) : new AppendTrack(parts.toArray(new Track[0]));
        return gaps ? new EditedTrack(joined, edits) : joined;
    }

    /** The piece as a track of the handler's kind, or null when its source has none (or is a WAV file). */
    private static Track piece(Piece p, String handler, List<Closeable> opened) throws IOException {
        String format = p.source.format;
        if (FORMAT_MP4.equals(format)) {
            Movie m = MovieCreator.build(p.source.file);
            opened.add(() -> close(m));
            for (Track t : m.getTracks()) {
                if (handler.equals(t.getHandler())) {
                    return cut(t, p.fromUs, p.toUs);
                }
            }
        } else if (FORMAT_MP3.equals(format) && "soun".equals(handler)) {
            Track t = new MP3TrackImpl(new FileDataSourceImpl(p.source.file));
            opened.add(t);
            describeMp3(t);
            return cut(t, p.fromUs, p.toUs);
        } else if (FORMAT_IMAGE.equals(format) && "vide".equals(handler)) {
            byte[] jpeg = jpeg(p.source.file);
            return jpeg == null ? null : new StillTrack(jpeg, p.source.width, p.source.height, p.toUs - p.fromUs);
        }
        return null;
    }

    /** Fills in the MP3 track's stream description, which the track leaves empty: MPEG-1 audio (0x6B). */
    private static void describeMp3(Track t) {
        for (SampleEntry entry : t.getSampleEntries()) {
            if (entry instanceof AudioSampleEntry) {
                for (ESDescriptorBox esds : ((AudioSampleEntry) entry).getBoxes(ESDescriptorBox.class)) {
                    esds.setEsDescriptor(descriptor(0x6B, 5, 0));
                }
            }
        }
    }

    private static ESDescriptor descriptor(int objectType, int streamType, int bufferSize) {
        DecoderConfigDescriptor config = new DecoderConfigDescriptor();
        config.setObjectTypeIndication(objectType);
        config.setStreamType(streamType);
        config.setBufferSizeDB(bufferSize);
        SLConfigDescriptor sl = new SLConfigDescriptor();
        sl.setPredefined(2);
        ESDescriptor descriptor = new ESDescriptor();
        descriptor.setEsId(1);
        descriptor.setDecoderConfigDescriptor(config);
        descriptor.setSlConfigDescriptor(sl);
        return descriptor;
    }

    /** The image as JPEG data: a JPEG file as it is, another image re-encoded; null if it can't be decoded. */
    private static byte[] jpeg(String file) throws IOException {
        byte[] data = Files.readAllBytes(new File(file).toPath());
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return data;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The samples of t whose start lies in [fromUs, toUs). */
    private static Track cut(Track t, long fromUs, long toUs) {
        long scale = t.getTrackMetaData().getTimescale();
        long[] durations = t.getSampleDurations();
        long from = fromUs * scale / 1_000_000L;
        long to = toUs * scale / 1_000_000L;
        int first = -1;
        int end = durations.length;
        long time = 0;
        for (int i = 0; i < durations.length; i++) {
            if (first < 0 && time + durations[i] / 2 >= from) {
                first = i;
            }
            if (time + durations[i] / 2 >= to) {
                end = i;
                break;
            }
            time += durations[i];
        }
        if (first < 0 || end <= first) {
            return null;
        }
        return new ClippedTrack(t, first, end);
    }

    private static void close(Movie m) throws IOException {
        for (Track t : m.getTracks()) {
            t.close();
        }
    }

    /** Thrown when the work was stopped. */
    static final class InterruptedIOException extends IOException {
        InterruptedIOException() {
            super("stopped");
        }
    }

    /** A track whose samples play in the opposite order. */
    private static final class ReversedTrack extends WrappingTrack {
        private final List<Sample> samples;
        private final long[] durations;

        ReversedTrack(Track parent) throws IOException {
            super(parent);
            long[] sync = parent.getSyncSamples();
            if ("vide".equals(parent.getHandler()) && sync != null && sync.length < parent.getSamples().size()) {
                throw new IOException("video with frames other than key frames cannot be reversed without decoding");
            }
            samples = new ArrayList<>(parent.getSamples());
            Collections.reverse(samples);
            long[] d = parent.getSampleDurations();
            durations = new long[d.length];
            for (int i = 0; i < d.length; i++) {
                durations[i] = d[d.length - 1 - i];
            }
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() {
            return null;
        }
    }

    /** A track with an edit list. */
    private static final class EditedTrack extends WrappingTrack {
        private final List<Edit> edits;

        EditedTrack(Track parent, List<Edit> edits) {
            super(parent);
            this.edits = edits;
        }

        @Override
        public List<Edit> getEdits() {
            return edits;
        }
    }

    /** A still image shown for a time: one JPEG sample (MPEG-4 visual entry, object type 0x6C: JPEG). */
    private static final class StillTrack extends AbstractTrack {
        private final TrackMetaData meta = new TrackMetaData();
        private final VisualSampleEntry entry = new VisualSampleEntry("mp4v");
        private final List<Sample> samples;
        private final long durationMs;

        StillTrack(byte[] jpeg, int width, int height, long durationUs) {
            super("still");
            meta.setTimescale(1000);
            meta.setWidth(width);
            meta.setHeight(height);
            entry.setWidth(width);
            entry.setHeight(height);
            entry.setDataReferenceIndex(1);
            ESDescriptorBox esds = new ESDescriptorBox();
            esds.setEsDescriptor(descriptor(0x6C, 4, jpeg.length));
            entry.addBox(esds);
            samples = Collections.singletonList(new SampleImpl(ByteBuffer.wrap(jpeg), entry));
            durationMs = Math.max(1, durationUs / 1000);
        }

        @Override
        public List<SampleEntry> getSampleEntries() {
            return Collections.singletonList(entry);
        }

        @Override
        public long[] getSampleDurations() {
            return new long[]{durationMs};
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
            // holds no file
        }
    }

    /**
     * A track on another timescale, played speed times as fast (the sound is not resampled): sample times
     * are scaled on the running total, so that short samples (PCM) add up right.
     */
    private static final class RetimedTrack extends WrappingTrack {
        private final TrackMetaData meta;
        private final long[] durations;
        private final List<CompositionTimeToSample.Entry> offsets;

        RetimedTrack(Track parent, long timescale, double speed) {
            super(parent);
            double factor = timescale / (parent.getTrackMetaData().getTimescale() * speed);
            meta = (TrackMetaData) parent.getTrackMetaData().clone();
            meta.setTimescale(timescale);
            long[] d = parent.getSampleDurations();
            durations = new long[d.length];
            long total = 0;
            for (int i = 0; i < d.length; i++) {
                durations[i] = Math.round((total + d[i]) * factor) - Math.round(total * factor);
                total += d[i];
            }
            List<CompositionTimeToSample.Entry> ctts = parent.getCompositionTimeEntries();
            offsets = ctts == null ? null : new ArrayList<>();
            if (ctts != null) {
                for (CompositionTimeToSample.Entry e : ctts) {
                    offsets.add(new CompositionTimeToSample.Entry(e.getCount(), (int) Math.round(e.getOffset() * factor)));
                }
            }
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public long getDuration() {
            long sum = 0;
            for (long d : durations) {
                sum += d;
            }
            return sum;
        }

        @Override
        public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() {
            return offsets;
        }
    }
}
