/*
 * Splits one video into time ranges when Flutter calls splitVideo, handing the work to
 * NvsSteamManager and streaming results back over a second channel. The method channel reply is
 * sent right after the split starts. Finished segments, the full list of outputs and per-segment
 * failures arrive later as onSegmentFinished, onAllFinished and onSegmentFailed. Callbacks are
 * posted to the main looper because channel calls must happen on the platform thread.
 */
package com.syvavan.tuiwen.plugin

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.syvavan.clip.module.bean.SceneInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

import org.json.JSONArray

class VideoSplitPlugin : FlutterPlugin {
    private lateinit var methodChannel: MethodChannel
    private lateinit var callbackChannel: MethodChannel
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(binding.binaryMessenger, "video_split/method")
        callbackChannel = MethodChannel(binding.binaryMessenger, "video_split/callback")

        methodChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "splitVideo" -> {
                    Log.i("VideoSplitPlugin", "splitVideo called with arguments: ${call.arguments}")
                    val inputPath = call.argument<String>("inputPath") ?: ""
                    val scenesArg = call.argument<List<Map<String, Any>>>("scenes") ?: emptyList()
                    Log.i("VideoSplitPlugin", "Input path: $inputPath, Scenes: $scenesArg")
                    // Each scene map must hold numeric startTimeMs and endTimeMs values, which are
                    // kept as milliseconds, so 1500 becomes 1500L. A missing or non-numeric value
                    // makes the cast throw before the split is started.
                    val scenes = scenesArg.map {
                        SceneInfo(
                            (it["startTimeMs"] as Number).toLong(),
                            (it["endTimeMs"] as Number).toLong()
                        )
                    }.toList()
                    Log.i("VideoSplitPlugin", "Parsed scenes: $scenes")
                    NvsSteamManager.getInstance().splitVideoIntoScenes(
                        inputPath,
                        scenes,
                        { index, path ->
                            mainHandler.post {
                                callbackChannel.invokeMethod(
                                    "onSegmentFinished",
                                    mapOf("index" to index, "outputPath" to path)
                                )
                            }
                        },
                        { allPaths ->
                            mainHandler.post {
                                callbackChannel.invokeMethod("onAllFinished", allPaths)
                            }
                        },
                        { index ->
                            mainHandler.post {
                                callbackChannel.invokeMethod("onSegmentFailed", index)
                            }
                        }
                    )
                    // JSONArray renders the original scene maps as JSON text for this log line
                    // only; the parsed scenes are not affected.
                    Log.i("VideoSplitPlugin",
                        "splitVideo called with inputPath: $inputPath and scenes: ${JSONArray(scenesArg)}"
                    )
                    // Replies start immediately, so this reply says nothing about whether any
                    // segment succeeds.
                    result.success("start")
                }
                else -> result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        callbackChannel.setMethodCallHandler(null)
    }
}
