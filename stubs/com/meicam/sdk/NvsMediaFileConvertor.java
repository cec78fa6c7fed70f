// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): its media file
// convertor. A task writes [from, to) of an MP4 or MP3 source to the destination as MP4 (only the sound
// with the option "convertor-no-video"; played backwards when asked to reverse), cut without re-encoding on
// a worker thread; "custom-video-height" is not applied. Progress and finish come through the callback.
package com.meicam.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each call takes the next id from a counter shared by all convertors and queues the job on one
 * daemon thread. The job probes the source and clamps the range to its length, where a to of zero
 * or less means the end, then passes a single piece to NvsMediaIO.write. Its progress hook returns
 * false once the id is cancelled or the convertor is released. Finish codes are 0 for success, 1
 * for an unreadable or image source, 2 for a failed write and 3 for a stopped task, and report
 * drops every callback after release.
 */
public class NvsMediaFileConvertor {
    private static final int ERROR_NONE = 0;
    private static final int ERROR_SOURCE = 1;
    private static final int ERROR_CONVERT = 2;
    private static final int ERROR_CANCELLED = 3;
    private static final AtomicLong NEXT_TASK_ID = new AtomicLong(1);

    /** One worker for all convertors: tasks run one after another. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "nvs-convert");
        t.setDaemon(true);
        return t;
    });
    private final Set<Long> cancelled = Collections.synchronizedSet(new HashSet<>());
    private volatile MeidaFileConvertorCallback callback;
    /** Where callbacks run; null: on the worker thread. */
    private volatile Handler handler;
    private volatile boolean released;

    public void setMeidaFileConvertorCallback(MeidaFileConvertorCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void setMeidaFileConvertorCallback(MeidaFileConvertorCallback callback, boolean callbackInUiThread) {
        this.callback = callback;
        this.handler = callbackInUiThread ? new Handler(Looper.getMainLooper()) : null;
    }

    /** Starts a task and returns its id (ids rise across convertors); the result comes through onFinish. */
    public long convertMeidaFile(String srcPath, String dstPath, boolean reverse, long fromUs, long toUs,
                                 Hashtable<String, Object> options) {
        long id = NEXT_TASK_ID.getAndIncrement();
        boolean noVideo = options != null && Boolean.TRUE.equals(options.get("convertor-no-video"));
        WORKER.execute(() -> {
            int code = ERROR_NONE;
            NvsMediaIO.Facts facts = NvsMediaIO.probe(srcPath);
            File out = new File(dstPath == null ? "" : dstPath);
            if (facts == null || facts.type == NvsMediaIO.TYPE_IMAGE) {
                code = ERROR_SOURCE;
            } else {
                long to = toUs <= 0 ? facts.durationUs : Math.min(toUs, facts.durationUs);
                NvsMediaIO.Piece piece = new NvsMediaIO.Piece(facts, Math.max(0, fromUs), to, 1.0, 0);
                List<NvsMediaIO.Piece> video = new ArrayList<>();
                video.add(piece);
                List<List<NvsMediaIO.Piece>> audio = new ArrayList<>();
                audio.add(facts.hasAudio ? video : new ArrayList<>());
                try {
                    NvsMediaIO.write(video, audio, !noVideo, reverse, out, done -> {
                        report(id, cb -> cb.onProgress(id, done));
                        return !cancelled.contains(id) && !released;
                    });
                } catch (Exception e) {
                    code = cancelled.contains(id) || released ? ERROR_CANCELLED : ERROR_CONVERT;
                    Log.e("NvsMediaFileConvertor", "convert failed: " + e.getMessage());
                    out.delete();
                }
            }
            if (code == ERROR_NONE && (cancelled.contains(id) || released)) {
                code = ERROR_CANCELLED;
                out.delete();
            }
            int result = code;
            if (result == ERROR_NONE) {
                report(id, cb -> cb.onProgress(id, 1f));
            }
            report(id, cb -> cb.onFinish(id, srcPath, dstPath, result));
        });
        return id;
    }

    private void report(long id, java.util.function.Consumer<MeidaFileConvertorCallback> call) {
        MeidaFileConvertorCallback cb = callback;
        if (cb == null || released) {
            return;
        }
        Handler h = handler;
        if (h == null) {
            call.accept(cb);
        } else {
            h.post(() -> {
                if (!released) {
                    call.accept(cb);
                }
            });
        }
    }

    /** Stops the task; it finishes with an error code and leaves no file. */
    public void cancelTask(long taskId) {
        cancelled.add(taskId);
    }

    /** Stops all tasks; no callback comes after this. */
    public void release() {
        released = true;
    }

    public interface MeidaFileConvertorCallback {
        void onProgress(long taskId, float progress);

        void onFinish(long taskId, String srcFile, String dstFile, int errorCode);

        void notifyAudioMuteRage(long taskId, long startTime, long endTime);
    }
}
