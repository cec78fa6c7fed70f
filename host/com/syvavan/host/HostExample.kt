/*
 * Runs a JSON script of calls against the project's plug-ins through FlutterHost and prints what
 * happens. run prepares in a fixed order: the host gets the answers and screen directory, the APK
 * zip and media files are written, the backend is started and NetRequest is pointed at it, and the
 * works are created there. Only then are the plug-ins attached and the calls played one by one.
 * Each call entry is a MessageManager message, a screen result or a channel call whose {work:NAME}
 * markers become task ids. fromJson, toMap and toList turn org.json values into plain maps and
 * lists for the plug-ins.
 */
package com.syvavan.host

import app.network.NetRequest
import com.cynevel.lib.Global
import com.syvavan.backend.BackendStandIn
import com.meicam.sdk.NvsStreamingContext
import com.syvavan.tuiwen.plugin.ChannelPlugin
import com.syvavan.tuiwen.plugin.VideoEditorPlugin
import com.syvavan.tuiwen.plugin.VideoSplitPlugin
import com.syvavan.libcore.manager.message.MessageManager
import android.os.Message
import unnamed.VideoEditPlugin
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.util.DataSource.toDataSource
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The start: does a Flutter app's part under Robolectric (the Android host). It attaches the
 * project's plug-ins to a host activity, sends the method calls of the JSON file named by the
 * system property host.calls, and prints each reply, each call the plug-ins make back, each screen
 * started (with a PNG of it in target/host/screens). The backend stand-in runs on this machine for
 * the whole run, and NetRequest's base address points at it. Run it with README's command:
 *   mvn -q test -Dtest=HostExample -Dhost.calls=host/example.json
 *
 * The JSON: {"apk": {"path": ..., "entries": [...]}, "answers": {method: value},
 *            "media": [{"path": ..., "kind": "video"|"audio", "seconds": ...}],
 *            "works": [{"name": ..., "generateType": ..., "sentences": [...], "ratioId", "title", "coverUrl", "videoMixList"}],
 *            "calls": [{"channel": ..., "method": ..., "arguments": ..., "waitMs": ..., "until": ...},
 *                      {"message": what, "arguments": ...}, {"result": code}]}
 * "apk" writes a zip with those entries and makes it the application's installed APK; "media" makes
 * those files first (TestMedia); "works" creates those works on the backend as the Flutter app does, and
 * "{work:NAME}" in a call's arguments stands for that work's taskId; a call with "until" waits up to
 * waitMs for a call back of that name. {"message": what} sends a message through MessageManager as a screen
 * does (off the main thread) and prints the reply; {"result": code} finishes the screen on top with that
 * result code, handed back to the plug-ins.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostExample {
    @Test
    fun run() {
        val path = System.getProperty("host.calls") ?: error("give the calls' JSON file with -Dhost.calls=FILE")
        val json = JSONObject(File(path).readText())
        ShadowLog.stream = System.out
        // Using println as the host's output keeps calls, replies and screens in one stream with
        // the log set above.
        val host = FlutterHost(::println, toMap(json.optJSONObject("answers") ?: JSONObject()), File("target/host/screens"))
        // Each entry is taken as text, so any JSON value in the array becomes an entry name.
        json.optJSONObject("apk")?.let { installApk(host, File(it.getString("path")), toList(it.getJSONArray("entries")).map { e -> e.toString() }) }
        json.optJSONArray("media")?.let { makeMedia(it) }
        // Started before the try, so the shutdown in finally runs however the calls end, even on
        // an exception.
        val backend = BackendStandIn().apply { start() }
        try {
            // the app's service goes to the stand-in: createRetrofit builds it anew with that address
            NetRequest.baseUrl = backend.url()
            NetRequest.createRetrofit()
            println("backend stand-in at ${backend.url()}")
            // The works are created before any call, because call arguments refer to them by name;
            // without works the map is empty and arguments pass through unchanged.
            val works = json.optJSONArray("works")?.let { createWorks(backend, it) } ?: emptyMap()
            plugins().forEach(host::attach)
            val calls = json.getJSONArray("calls")
            for (i in 0 until calls.length()) {
                val c = calls.getJSONObject(i)
                // message is checked before result and before the channel fields, so an entry
                // holding both keys counts as a message.
                if (c.has("message")) { sendMessage(host, c.getInt("message"), fromJson(c.opt("arguments"))); continue }
                if (c.has("result")) { finishTopScreen(host, c.getInt("result")); continue }
                val until = c.optString("until")
                val waitMs = c.optLong("waitMs", 0)
                // Taken before the send so runUntilCallback ignores calls back of the same name
                // from earlier entries.
                val before = host.callbacks.size
                // With until, waitMs goes to the callback wait instead and send drains the looper
                // only once; for example, waitMs 5000 waits up to 5 s for that call back rather
                // than a fixed 5 s.
                host.send(c.getString("channel"), c.getString("method"), withWorks(fromJson(c.opt("arguments")), works), if (until.isEmpty()) waitMs else 0)
                if (until.isNotEmpty() && !host.runUntilCallback(until, waitMs, before)) println("   (no $until within $waitMs ms)")
                // Only the latest toast is printed, and it is then cleared so it is not printed
                // again after the next call.
                ShadowToast.getTextOfLatestToast()?.let { println("   toast: $it"); ShadowToast.reset() }
            }
        } finally {
            backend.shutdown()
        }
    }

    companion object {
        /** The project's plug-ins, in the order a Flutter app's registrant attaches them. */
        fun plugins() = listOf(ChannelPlugin(), VideoEditorPlugin(), VideoSplitPlugin(), VideoEditPlugin())

        /** Sends a message as a screen does, off the main thread, running the app until the reply; prints it. */
        fun sendMessage(host: FlutterHost, what: Int, arguments: Any?) {
            println("message $what($arguments)")
            // The send runs on its own thread while this thread keeps draining the main looper, so
            // any main-thread work the reply needs can still run.
            val reply = Executors.newSingleThreadExecutor().submit<Message?> {
                MessageManager.getInstance().sendMessage(Message.obtain().apply { this.what = what; obj = arguments })
            }
            while (!reply.isDone) host.runUntilIdle(20)
            host.runUntilIdle()
            // get() returns at once because the future is done; a failure in the send is rethrown
            // as ExecutionException.
            println("   reply ${reply.get()?.obj}")
        }

        /** Finishes the screen on top with the result code; the host activity hands it to the plug-ins. */
        fun finishTopScreen(host: FlutterHost, code: Int) {
            val screen = host.screens.last()
            println("screen ${screen.javaClass.simpleName} finishes with $code")
            // Only a code is set, so the plug-ins receive null data with it.
            screen.setResult(code)
            screen.finish()
            // Handed to the host activity with the screen's intent; HostActivity passes it to
            // every plug-in listener.
            shadowOf(host.activity).receiveResult(screen.intent, code, null)
            host.runUntilIdle()
        }

        /** Makes the media files the JSON names: [{"path", "kind": "video" or "audio", "seconds"}]. */
        fun makeMedia(list: JSONArray) {
            for (i in 0 until list.length()) {
                val m = list.getJSONObject(i)
                val file = File(m.getString("path"))
                val seconds = m.optDouble("seconds", 3.0)
                // Any kind other than audio makes a video, yet only kind video, or no kind,
                // registers metadata below; for example, 2.5 seconds registers duration 2500 at
                // 160 x 120.
                if (m.optString("kind", "video") == "audio") TestMedia.audio(file, seconds) else TestMedia.video(file, seconds)
                // the device's metadata retriever knows a video's facts; Robolectric's knows only what it is told
                if (m.optString("kind", "video") == "video") mapOf(METADATA_KEY_DURATION to "${(seconds * 1000).toLong()}",
                    METADATA_KEY_VIDEO_WIDTH to "160", METADATA_KEY_VIDEO_HEIGHT to "120")
                    .forEach { (k, v) -> addMetadata(toDataSource(file.path), k, v) }
                println("made ${file.path}")
            }
        }

        /**
         * Makes the works on the backend as the Flutter app has had them made (the form of POST /film/gen/work, which
         * refuses a user without points: the stand-in's createWork); name to taskId.
         */
        fun createWorks(backend: BackendStandIn, list: JSONArray): Map<String, String> = (0 until list.length()).associate { i ->
            val w = list.getJSONObject(i)
            // Every field except name goes to the backend as text, so numbers and arrays arrive in
            // their JSON string form.
            val taskId = backend.createWork(w.keys().asSequence().filter { it != "name" }.associateWith { w.get(it).toString() })
            println("work ${w.getString("name")} = $taskId")
            // A repeated name keeps the last work's taskId, since associate keeps the last pair
            // for a key.
            w.getString("name") to taskId
        }

        /** The arguments with each "{work:NAME}" replaced by that work's taskId. */
        fun withWorks(v: Any?, works: Map<String, String>): Any? = when (v) {
            is String -> works.entries.fold(v) { s, (name, id) -> s.replace("{work:$name}", id) }
            is Map<*, *> -> v.mapValues { withWorks(it.value, works) }
            is List<*> -> v.map { withWorks(it, works) }
            else -> v
        }

        /** Writes a zip holding the given entries and points the application's sourceDir at it. */
        fun installApk(host: FlutterHost, file: File, entries: List<String>) {
            file.parentFile?.mkdirs()
            // Each entry is opened and closed at once, so the zip holds the names with no content.
            ZipOutputStream(file.outputStream()).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it)); zip.closeEntry() } }
            host.app.applicationInfo.sourceDir = file.absolutePath
        }

        /**
         * Recursive: JSONObject.NULL becomes null, objects become maps and arrays become lists;
         * numbers, strings and booleans stay as org.json gave them.
         */
        fun fromJson(v: Any?): Any? = when (v) {
            null, JSONObject.NULL -> null
            is JSONObject -> toMap(v)
            is JSONArray -> toList(v)
            else -> v
        }

        fun toMap(o: JSONObject): Map<String, Any?> = o.keys().asSequence().associateWith { fromJson(o.get(it)) }

        fun toList(a: JSONArray): List<Any?> = (0 until a.length()).map { fromJson(a.get(it)) }
    }
}
