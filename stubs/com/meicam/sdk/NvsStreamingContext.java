// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): the streaming
// context. It keeps the timelines, plays them on a clock (positions only, no picture or sound), and
// compiles a timeline range into an MP4 file cut from the clips' sources, on a worker thread; callbacks
// come on the main looper. It can verify no SDK licence (it has no key), so it always runs unlicensed, as
// the real engine does without a valid licence: its preview shows a watermark (compiled files are cut, not
// re-encoded, so they carry none).
package com.meicam.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NvsStreamingContext {
    private static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    private static final int STREAMING_ENGINE_STATE_COMPILE = 5;
    public static final int VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE = 1;

    private static final String TAG = "NvsStreamingContext";
    private static final long TICK_MS = 40;
    private static NvsStreamingContext instance;

    private final boolean licensed;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "nvs-compile");
        t.setDaemon(true);
        return t;
    });
    private final List<NvsTimeline> timelines = new ArrayList<>();
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();

    private int state = STREAMING_ENGINE_STATE_STOPPED;
    /**
     * Stored and never read here, so captions get no fade in this stub, where nothing is drawn;
     * the real engine fades captions in and out while this is on.
     */
    private boolean defaultCaptionFade = true;
    private int customCompileVideoHeight;
    private Hashtable<String, Object> compileConfigurations;

    private CompileCallback compileCallback;
    private CompileCallback2 compileCallback2;
    private CompileCallback3 compileCallback3;
    /**
     * Stored only: nothing in this stub ever calls it, while the real engine reports hardware
     * errors through it.
     */
    private HardwareErrorCallback hardwareErrorCallback;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;

    /** The timeline being played or compiled, and the run's number (a stopped run's posts are dropped). */
    private NvsTimeline active;
    private volatile int run;
    private long playStartUs;
    private long playEndUs;
    private long playStartClock;

    private NvsStreamingContext(boolean licensed) {
        this.licensed = licensed;
    }

    /**
     * Starts the engine. licencePath ("assets:/name" for an app asset) is the SDK licence; the stand-in can
     * verify none, so the engine always starts unlicensed, as the real one does when the licence is missing
     * or invalid.
     */
    public static NvsStreamingContext init(Context context, String licencePath, int flags) {
        if (instance == null) {
            boolean present = licenceFileExists(context, licencePath);
            Log.w(TAG, present ? "SDK licence cannot be verified: running unlicensed (watermark)"
                    : "no SDK licence at " + licencePath + ": running unlicensed (watermark)");
            instance = new NvsStreamingContext(false);
        }
        return instance;
    }

    private static boolean licenceFileExists(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (path.startsWith("assets:/")) {
            try {
                context.getAssets().open(path.substring("assets:/".length())).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return new File(path).isFile();
    }

    /** The engine, or null before init. */
    public static NvsStreamingContext getInstance() {
        return instance;
    }

    public static void close() {
        if (instance != null) {
            instance.stop();
            instance.worker.shutdownNow();
            instance = null;
        }
    }

    /** False: the engine runs unlicensed and marks its picture with a watermark. */
    boolean isLicensed() {
        return licensed;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public void setDefaultCaptionFade(boolean fade) {
        defaultCaptionFade = fade;
    }

    /** A new empty timeline; null for a resolution without a size. */
    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes,
                                      int flags) {
        if (videoRes == null || videoRes.imageWidth <= 0 || videoRes.imageHeight <= 0) {
            return null;
        }
        NvsTimeline t = new NvsTimeline(videoRes, fps, audioRes);
        timelines.add(t);
        return t;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == null || !timelines.remove(timeline)) {
            return false;
        }
        if (timeline == active) {
            stop();
        }
        return true;
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        liveWindow.connect(timeline);
        return true;
    }

    /** Facts of a media file, or null when it is missing or not media. */
    public NvsAVFileInfo getAVFileInfo(String path) {
        NvsMediaIO.Facts facts = NvsMediaIO.probe(path);
        return facts == null ? null : new NvsAVFileInfo(facts);
    }

    public int getStreamingEngineState() {
        return state;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        if (timeline == null) {
            return 0;
        }
        if (timeline == active && state == STREAMING_ENGINE_STATE_PLAYBACK) {
            timeline.position = playPosition();
        }
        return timeline.position;
    }

    // ---- playback: the position runs with the (uptime) clock; ticks on the main looper report it ----

    /** Plays [startUs, endUs) (endUs < 0: to the end). */
    public boolean playbackTimeline(NvsTimeline timeline, long startUs, long endUs, int videoSizeMode,
                                    boolean preload, int flags) {
        if (timeline == null) {
            return false;
        }
        stop();
        long duration = timeline.getDuration();
        playStartUs = Math.max(0, Math.min(startUs, duration));
        playEndUs = endUs < 0 ? duration : Math.min(endUs, duration);
        playStartClock = SystemClock.uptimeMillis();
        timeline.position = playStartUs;
        active = timeline;
        state = STREAMING_ENGINE_STATE_PLAYBACK;
        int current = ++run;
        main.post(() -> {
            if (current == run && playbackCallback != null) {
                playbackCallback.onPlaybackPreloadingCompletion(timeline);
            }
        });
        main.postDelayed(() -> tick(timeline, current), TICK_MS);
        return true;
    }

    private long playPosition() {
        return Math.min(playEndUs, playStartUs + (SystemClock.uptimeMillis() - playStartClock) * 1000);
    }

    private void tick(NvsTimeline timeline, int current) {
        if (current != run || state != STREAMING_ENGINE_STATE_PLAYBACK) {
            return;
        }
        long pos = playPosition();
        timeline.moveTo(pos);
        if (playbackCallback2 != null) {
            playbackCallback2.onPlaybackTimelinePosition(timeline, pos);
        }
        if (current != run) {
            return;
        }
        if (pos >= playEndUs) {
            state = STREAMING_ENGINE_STATE_STOPPED;
            active = null;
            run++;
            if (playbackCallback != null) {
                playbackCallback.onPlaybackEOF(timeline);
            }
        } else {
            main.postDelayed(() -> tick(timeline, current), TICK_MS);
        }
    }

    /** Moves the timeline to positionUs, stopping what plays. */
    public boolean seekTimeline(NvsTimeline timeline, long positionUs, int videoSizeMode, int flags) {
        if (timeline == null) {
            return false;
        }
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            stop();
        }
        timeline.moveTo(Math.max(0, Math.min(positionUs, timeline.getDuration())));
        return true;
    }

    /** As seekTimeline with a size mode; the proxy scale only sets the preview's resolution. */
    public boolean seekTimeline(NvsTimeline timeline, long positionUs, NvsRational proxyScale, int flags) {
        // proxyScale is dropped here because this stub has no picture to scale, whereas the real
        // engine lowers the preview resolution by it.
        return seekTimeline(timeline, positionUs, VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, flags);
    }

    public void pausePlayback() {
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            stop();
        }
    }

    public void stop() {
        stop(0);
    }

    /** Stops playback (onPlaybackStopped) or a compile (cancelled: its file is removed). */
    public void stop(int flags) {
        NvsTimeline timeline = active;
        int was = state;
        if (timeline == null || was == STREAMING_ENGINE_STATE_STOPPED) {
            return;
        }
        if (was == STREAMING_ENGINE_STATE_PLAYBACK) {
            timeline.position = playPosition();
        }
        state = STREAMING_ENGINE_STATE_STOPPED;
        active = null;
        run++;
        if (was == STREAMING_ENGINE_STATE_PLAYBACK) {
            main.post(() -> {
                if (playbackCallback != null) {
                    playbackCallback.onPlaybackStopped(timeline);
                }
            });
        } else {
            CompileCallback2 cb2 = compileCallback2;
            CompileCallback3 cb3 = compileCallback3;
            main.post(() -> {
                if (cb2 != null) {
                    cb2.onCompileCompleted(timeline, true);
                }
                if (cb3 != null) {
                    cb3.onCompileCompleted(timeline, true, 0, "", 0);
                }
            });
        }
    }

    // ---- compile ----

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setCompileCallback2(CompileCallback2 callback) {
        compileCallback2 = callback;
    }

    public void setCompileCallback3(CompileCallback3 callback) {
        compileCallback3 = callback;
    }

    public void setHardwareErrorCallback(HardwareErrorCallback callback) {
        hardwareErrorCallback = callback;
    }

    /**
     * The copy is kept but never read by compileTimeline in this stub, while the real engine takes
     * encoding options from these configurations.
     */
    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        compileConfigurations = configurations == null ? null : new Hashtable<>(configurations);
    }

    /**
     * Stored and returned but never applied: compiled files keep their sources' frame size in this
     * stub, whereas the real engine encodes to this height.
     */
    public void setCustomCompileVideoHeight(int height) {
        customCompileVideoHeight = height;
    }

    public int getCustomCompileVideoHeight() {
        return customCompileVideoHeight;
    }

    /**
     * Writes [startUs, endUs) of the timeline (endUs < 0 or past the end: to the end) to outputPath: an MP4
     * of the first video track's clips (left out for an audio file name: .mp3, .m4a, .aac, .wav) and, per
     * source of sound, an audio track: the video clips' own sound and each audio track's clips. Each clip
     * gives the samples of its trim range (MP4, MP3) or one JPEG frame (still image); gaps, WAV sources,
     * captions and effects add nothing (nothing is rendered or encoded). Progress, then finish or failure
     * (a source missing or unreadable, or nothing to write), come through the callbacks.
     */
    public boolean compileTimeline(NvsTimeline timeline, long startUs, long endUs, String outputPath,
                                   int resolutionGrade, int bitrateGrade, int flags) {
        // resolutionGrade, bitrateGrade and flags are ignored here, since samples are copied as
        // they are; the real engine sets the output resolution and bitrate from the grades.
        if (timeline == null || outputPath == null || outputPath.isEmpty()) {
            return false;
        }
        stop();
        long duration = timeline.getDuration();
        long from = Math.max(0, startUs);
        long to = endUs < 0 ? duration : Math.min(endUs, duration);
        String lower = outputPath.toLowerCase(Locale.ROOT);
        boolean audioOnly = lower.endsWith(".mp3") || lower.endsWith(".m4a") || lower.endsWith(".aac")
                || lower.endsWith(".wav");
        List<NvsMediaIO.Piece> video = new ArrayList<>();
        List<List<NvsMediaIO.Piece>> audios = new ArrayList<>();
        NvsVideoTrack mainTrack = timeline.getVideoTrackByIndex(0);
        if (mainTrack != null) {
            video = pieces(mainTrack, from, to, false);
            audios.add(pieces(mainTrack, from, to, true));
        }
        for (NvsAudioTrack t : timeline.audioTracks) {
            audios.add(pieces(t, from, to, true));
        }
        active = timeline;
        state = STREAMING_ENGINE_STATE_COMPILE;
        int current = ++run;
        File out = new File(outputPath);
        List<NvsMediaIO.Piece> videoPieces = video;
        worker.execute(() -> {
            String error = null;
            try {
                NvsMediaIO.write(videoPieces, audios, !audioOnly, out, done -> {
                    int percent = Math.round(done * 100);
                    main.post(() -> {
                        if (current == run && compileCallback != null) {
                            compileCallback.onCompileProgress(timeline, percent);
                        }
                    });
                    return current == run;
                });
            } catch (Exception e) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            String failure = error;
            if (current != run) {
                out.delete();
                return;
            }
            if (failure != null) {
                out.delete();
                Log.e(TAG, "compile failed: " + failure);
            }
            main.post(() -> finishCompile(timeline, current, failure));
        });
        return true;
    }

    private void finishCompile(NvsTimeline timeline, int current, String failure) {
        if (current != run) {
            return;
        }
        state = STREAMING_ENGINE_STATE_STOPPED;
        active = null;
        run++;
        if (failure != null) {
            if (compileCallback != null) {
                compileCallback.onCompileFailed(timeline);
            }
            if (compileCallback3 != null) {
                compileCallback3.onCompileCompleted(timeline, false, 1, failure, 0);
            }
            return;
        }
        if (compileCallback != null) {
            compileCallback.onCompileProgress(timeline, 100);
            compileCallback.onCompileFinished(timeline);
        }
        if (compileCallback2 != null) {
            compileCallback2.onCompileCompleted(timeline, false);
        }
        if (compileCallback3 != null) {
            compileCallback3.onCompileCompleted(timeline, false, 0, "", 0);
        }
    }

    /** The parts of the track's clips within [from, to), in source time; sound only from clips not muted. */
    private static List<NvsMediaIO.Piece> pieces(NvsTrack track, long from, long to, boolean sound) {
        List<NvsMediaIO.Piece> out = new ArrayList<>();
        for (NvsClip c : track.clips) {
            long in = Math.max(from, c.inPoint);
            long outPoint = Math.min(to, c.outPoint());
            boolean muted = c.leftVolume == 0 && c.rightVolume == 0 || track.leftVolume == 0 && track.rightVolume == 0;
            if (outPoint <= in || (sound && (muted || !c.facts.hasAudio))) {
                continue;
            }
            long srcFrom = c.trimIn + Math.round((in - c.inPoint) * c.speed);
            long srcTo = c.trimIn + Math.round((outPoint - c.inPoint) * c.speed);
            out.add(new NvsMediaIO.Piece(c.facts, srcFrom, srcTo, c.speed, in - from));
        }
        return out;
    }

    // ---- callbacks ----

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface CompileCallback2 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
    }

    public interface CompileCallback3 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled, int errorType, String errorString, int flags);
    }

    public interface HardwareErrorCallback {
        void onHardwareError(int errorType, String stringInfo);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }
}
