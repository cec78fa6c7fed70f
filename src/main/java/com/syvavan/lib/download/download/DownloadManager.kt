/*
 * Runs HTTP downloads on a four-thread pool and reports each one through the listener captured
 * when it was added. addDownload takes an id, files the current listener under it and queues run.
 * run calls fetch, which streams the body to the file and reports progress, and then reports the
 * result. Listeners live in a concurrent map that is read from worker threads and can be removed
 * from any thread.
 */
package com.syvavan.lib.download.download

import android.content.Context
import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Downloads files over HTTP, a few at a time. Each download reports to the listener that was set when
 * it was added (pending, progress in bytes, then completed or error), on the thread that downloads it,
 * until removeDownloadListener drops that listener. A listener's own failure is logged.
 */
class DownloadManager private constructor() {
    private val client = OkHttpClient()
    /**
     * At most four downloads run at once; the rest wait in the pool's queue.
     */
    private val executor = Executors.newFixedThreadPool(4)
    private val nextId = AtomicInteger(1)
    private val listeners = ConcurrentHashMap<Int, DownloadProgressListener>()
    @Volatile
    private var listener: DownloadProgressListener? = null

    /** The listener of the downloads added from now on. */
    fun setDownloadListener(listener: DownloadProgressListener) {
        this.listener = listener
    }

    fun removeDownloadListener(taskId: Int) {
        // The download keeps running; its later reports go nowhere.
        listeners.remove(taskId)
    }

    /** Starts downloading url to the file at path; answers the download's id. */
    fun addDownload(context: Context, url: String, path: String): Int {
        val id = nextId.getAndIncrement()
        listener?.let { listeners[id] = it }
        // pending is reported on the caller's thread, before the task is queued; if no listener
        // was ever set, the download runs unreported.
        listeners[id]?.pending(id)
        executor.execute { run(id, url, File(path)) }
        return id
    }

    private fun run(id: Int, url: String, file: File) {
        val failure = try {
            fetch(id, url, file)
            null
        } catch (e: Exception) {
            // Any exception deletes the file at path, even one thrown before writing started, so a
            // file already there is removed too.
            file.delete()
            e
        }
        try {
            // Only completed and error are caught here; an exception from progress escapes fetch
            // and so fails the download, which deletes the file and reports error.
            if (failure == null) listeners[id]?.completed(id) else listeners[id]?.error(id, failure)
        } catch (e: Exception) {
            Log.w(TAG, "the listener of download $id failed", e)
        }
    }

    private fun fetch(id: Int, url: String, file: File) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("no body for $url")
            // contentLength is -1 when the server sends no length.
            val max = body.contentLength().toInt()
            file.absoluteFile.parentFile?.mkdirs()
            var done = 0
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // done is the running total, reported after each read of up to 16 KiB.
                        listeners[id]?.progress(id, done, max)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "DownloadManager"
        private val instance = DownloadManager()

        @JvmStatic
        fun getInstance(): DownloadManager = instance
    }
}
