// Stand-in for Fetch2 (com.tonyodev.fetch2, a download library not served on Maven Central): downloads each
// request's URL to its file over HTTP (okhttp), a few at a time, and tells the listeners on the main
// thread of progress, completion and failure.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Fetch {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Fixed here; Fetch2 takes the progress interval from its configuration.
     */
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AbstractFetchListener> listeners = new CopyOnWriteArrayList<>();
    /** Downloads by file path, in the order they were queued. */
    private final Map<String, Download> downloads = new LinkedHashMap<>();
    private final Map<Download, Call> calls = new LinkedHashMap<>();
    private volatile boolean closed;

    private Fetch(FetchConfiguration configuration) {
        executor = Executors.newFixedThreadPool(configuration.concurrentLimit);
    }

    public static Fetch getInstance(FetchConfiguration configuration) {
        return new Fetch(configuration);
    }

    public Fetch addListener(AbstractFetchListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Queues the requests; func gets each request with NONE or the reason it was not queued. */
    public Fetch enqueue(List<Request> requests, Func<List<Pair<Request, Error>>> func) {
        List<Pair<Request, Error>> results = new ArrayList<>();
        for (Request request : requests) {
            Error error = queue(request);
            results.add(new Pair<>(request, error));
        }
        post(() -> func.call(results));
        return this;
    }

    private synchronized Error queue(Request request) {
        if (closed) {
            throw new IllegalStateException("this Fetch is closed");
        }
        if (HttpUrl.parse(request.getUrl()) == null) {
            return Error.UNKNOWN;
        }
        Download old = downloads.get(request.getFile());
        if (old != null && (old.status == Status.QUEUED || old.status == Status.DOWNLOADING)) {
            return Error.REQUEST_ALREADY_EXIST;
        }
        Download download = new Download(request);
        downloads.put(request.getFile(), download);
        executor.execute(() -> run(download));
        return Error.NONE;
    }

    /** Stops and forgets the group's downloads; files already written stay. */
    public synchronized Fetch removeGroup(int groupId) {
        List<Download> removed = new ArrayList<>();
        for (Download download : downloads.values()) {
            if (download.getGroup() == groupId) {
                removed.add(download);
            }
        }
        for (Download download : removed) {
            downloads.remove(download.getFile());
            Call call = calls.remove(download);
            if (call != null) {
                call.cancel();
            }
        }
        return this;
    }

    /** func gets the group's downloads as they are now. */
    public Fetch getDownloadsInGroup(int groupId, Func<List<Download>> func) {
        List<Download> group = new ArrayList<>();
        synchronized (this) {
            for (Download download : downloads.values()) {
                if (download.getGroup() == groupId) {
                    group.add(download.copy());
                }
            }
        }
        post(() -> func.call(group));
        return this;
    }

    /** Stops every download; the listeners hear nothing more. */
    public synchronized void close() {
        closed = true;
        for (Call call : calls.values()) {
            call.cancel();
        }
        calls.clear();
        executor.shutdownNow();
        listeners.clear();
    }

    private synchronized boolean isActive(Download download) {
        return !closed && downloads.get(download.getFile()) == download;
    }

    private void run(Download download) {
        Call call;
        synchronized (this) {
            if (!isActive(download)) {
                return;
            }
            download.status = Status.DOWNLOADING;
            call = CLIENT.newCall(new okhttp3.Request.Builder().url(download.request.getUrl()).build());
            calls.put(download, call);
        }
        Error error = Error.UNKNOWN_IO_ERROR;
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                error = Error.REQUEST_NOT_SUCCESSFUL;
                throw new IOException("HTTP " + response.code() + " for " + download.request.getUrl());
            }
            File file = new File(download.getFile());
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                error = Error.FILE_NOT_CREATED;
                throw new IOException("cannot create " + dir);
            }
            download.total = body.contentLength();
            long started = SystemClock.elapsedRealtime();
            long lastReport = 0;
            // The file is always written from its first byte, which overwrites any partial file;
            // Fetch2 can resume a partial download with a range request.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    download.downloaded += n;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(download, now - started);
                    }
                }
            }
            synchronized (this) {
                calls.remove(download);
                if (!isActive(download)) {
                    return;
                }
                download.status = Status.COMPLETED;
            }
            reportProgress(download, SystemClock.elapsedRealtime() - started);
            Download done = download.copy();
            post(() -> {
                for (AbstractFetchListener listener : listeners) {
                    listener.onCompleted(done);
                }
            });
        } catch (IOException e) {
            synchronized (this) {
                calls.remove(download);
                if (!isActive(download)) {
                    return;
                }
                download.status = Status.FAILED;
            }
            Download failed = download.copy();
            Error reason = error;
            post(() -> {
                for (AbstractFetchListener listener : listeners) {
                    listener.onError(failed, reason, e);
                }
            });
        }
    }

    private void reportProgress(Download download, long elapsedMs) {
        long perSecond = elapsedMs > 0 ? download.downloaded * 1000 / elapsedMs : 0;
        long eta = download.total > 0 && perSecond > 0 ? (download.total - download.downloaded) * 1000 / perSecond : -1;
        Download now = download.copy();
        post(() -> {
            for (AbstractFetchListener listener : listeners) {
                listener.onProgress(now, eta, perSecond);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(() -> {
            if (!closed) {
                runnable.run();
            }
        });
    }
}
