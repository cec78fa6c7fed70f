/*
 * Plays the Flutter engine's side for Android plug-ins under Robolectric. FlutterHost is the
 * messenger: setMethodCallHandler stores each channel's handler, send delivers one call from the
 * Dart side to it and collects the replies, and invokeMethod records every call a plug-in makes
 * back and answers it from the answers map. HostActivity keeps the plug-ins' result listeners.
 * Plug-ins must be attached before send, which fails on a channel with no handler.
 */
package com.syvavan.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** The activity a Flutter app would show; the plug-ins start their screens from it. */
class HostActivity : Activity() {
    val resultListeners = mutableListOf<PluginRegistry.ActivityResultListener>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A copy is iterated, so a listener that removes itself during its callback does not break
        // the loop with a ConcurrentModificationException.
        resultListeners.toList().forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
}

/** What came back for one call sent from "Dart": success(value), error(code) or notImplemented. */
data class Reply(val kind: String, val value: Any?)

/** A call a plug-in made back to "Dart" on one of its channels. */
data class Callback(val channel: String, val method: String, val arguments: Any?)

/**
 * Does the Flutter engine's part for the plug-ins, under Robolectric: a messenger that routes calls
 * to the handlers the plug-ins set and records the calls they make back, a host activity with its
 * plug-in binding, the screens the plug-ins start (built as Android would, a PNG of each), and the
 * activity results handed back to the plug-ins.
 */
class FlutterHost(
    private val out: (String) -> Unit = {},
    /** Answers for the calls that the plug-ins make back and that expect one, by method name. */
    private val answers: Map<String, Any?> = emptyMap(),
    private val screenDir: File? = null,
) : BinaryMessenger {
    // One handler per channel name; a second handler for the same channel replaces the first.
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    // Appended in arrival order; callers note its size before a send so runUntilCallback looks
    // only at later entries.
    val callbacks = mutableListOf<Callback>()
    val screens = mutableListOf<Activity>()
    val app = RuntimeEnvironment.getApplication()
    val activity: HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    // Given to ActivityAware plug-ins; listeners go straight into HostActivity's list, so they
    // hear every result the host activity receives.
    private val activityBinding = object : ActivityPluginBinding {
        override fun getActivity(): Activity = this@FlutterHost.activity
        override fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener) {
            this@FlutterHost.activity.resultListeners.add(listener)
        }
        override fun removeActivityResultListener(listener: PluginRegistry.ActivityResultListener) {
            this@FlutterHost.activity.resultListeners.remove(listener)
        }
    }

    /** Attaches a plug-in as a Flutter app's generated registrant would. */
    fun attach(plugin: FlutterPlugin) {
        // Engine attach runs before activity attach, the order in which a Flutter app delivers the
        // two callbacks.
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, this))
        if (plugin is ActivityAware) plugin.onAttachedToActivity(activityBinding)
    }

    override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun invokeMethod(channel: String, call: MethodCall, callback: MethodChannel.Result?) {
        callbacks.add(Callback(channel, call.method, call.arguments))
        out("<- $channel ${call.method}(${call.arguments})")
        if (callback != null) {
            // containsKey rather than a null check, so an answer mapped to null is still sent as
            // success(null); a method with no entry gets notImplemented.
            if (answers.containsKey(call.method)) {
                out("   answered ${answers[call.method]}")
                callback.success(answers[call.method])
            } else {
                callback.notImplemented()
            }
        }
    }

    /** Sends one call from "Dart" and runs the app until it is idle; answers the replies seen so far. */
    fun send(channel: String, method: String, arguments: Any? = null, waitMs: Long = 0): List<Reply> {
        // This same list is returned, so a reply the plug-in sends after send has returned is
        // still added to it.
        val replies = mutableListOf<Reply>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(Reply("success", result)); out("=> success($result)") }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                replies.add(Reply("error", errorCode)); out("=> error($errorCode, $errorMessage)")
            }
            override fun notImplemented() { replies.add(Reply("notImplemented", null)); out("=> notImplemented") }
        }
        out("-> $channel $method($arguments)")
        val handler = handlers[channel] ?: error("no plug-in handles channel $channel")
        handler.onMethodCall(MethodCall(method, arguments), result)
        runUntilIdle(waitMs)
        return replies
    }

    /**
     * Runs the app until a call back named method has come after the first `from` ones (or timeoutMs
     * has passed); whether it came.
     */
    fun runUntilCallback(method: String, timeoutMs: Long, from: Int = 0): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        // drop(from) skips calls back made before the caller's send; for example, with from 3 only
        // the fourth call back onward counts.
        while (callbacks.drop(from).none { it.method == method }) {
            if (System.currentTimeMillis() >= end) return false
            runUntilIdle(20)
        }
        return true
    }

    /** Runs the main looper (and waits for background work up to waitMs), starting each screen asked for. */
    fun runUntilIdle(waitMs: Long = 0) {
        val end = System.currentTimeMillis() + waitMs
        // A do-while loop, so even with waitMs 0 the looper is drained and screens are started
        // once; with waitMs 100 it runs about five rounds, 20 ms apart.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            startScreens()
            if (System.currentTimeMillis() < end) Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun startScreens() {
        while (true) {
            // Robolectric records every start in one queue, whichever activity or context made it;
            // the caller is the screen on top when it was made.
            val started = shadowOf(activity).nextStartedActivityForResult ?: return
            shadowOf(app).nextStartedActivity
            // The caller is the newest screen not yet finishing, falling back to the host
            // activity, so a result goes to whoever asked for it.
            val from = (listOf<Activity>(activity) + screens).last { !it.isFinishing }
            // An implicit intent names no class to build, so it is only printed and the loop moves
            // on to the next start.
            if (started.intent.component == null) { out("   asks the system: ${started.intent}"); continue }
            show(started.intent, from, started.requestCode)
        }
    }

    /** Builds the screen the intent names, as Android would, and writes a PNG of it. */
    fun show(intent: Intent, from: Activity? = null, requestCode: Int = -1): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val screen = Robolectric.buildActivity(cls, intent).setup(Bundle()).get()
        // Added before the snapshot, so the picture's number is this screen's place in the list,
        // 01 for the first.
        screens.add(screen)
        out("screen ${cls.simpleName} started")
        snapshot(screen)
        // Only a screen that finished during its own setup and was started for a result hands its
        // result back here; a later finish goes through HostExample.finishTopScreen.
        if (from != null && requestCode >= 0 && screen.isFinishing) {
            val s = shadowOf(screen)
            shadowOf(from).receiveResult(intent, s.resultCode, s.resultIntent)
        }
        return screen
    }

    /** Writes a PNG of the screen's window into screenDir. */
    fun snapshot(screen: Activity): File? {
        val dir = screenDir ?: return null
        val root: View = screen.window.decorView
        // A view that has not been laid out has size 0, and createBitmap rejects a zero size, so
        // 1080 x 1920 is used instead.
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        dir.mkdirs()
        // Numbered by screen count; for example, the third screen is written as 03- followed by
        // its class's simple name and .png.
        val file = File(dir, "%02d-%s.png".format(screens.size, screen.javaClass.simpleName))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out("   picture: ${file.path}")
        return file
    }
}
