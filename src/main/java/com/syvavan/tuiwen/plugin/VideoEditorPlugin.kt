/*
 * Starts merging video segments with one audio track when Flutter calls exportVideo, and reports
 * the outcome back through a second channel. The arguments are converted into VideoSegmentInfo
 * objects. These are handed to NvsSteamManager together with progress, completion and failure
 * callbacks. The method reply only confirms that the merge has started. Each callback is posted to
 * the main looper before it invokes the callback channel, because Flutter channels must be used on
 * the platform thread.
 */
package com.syvavan.tuiwen.plugin

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.syvavan.clip.module.bean.VideoSegmentInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.cynevel.lib.Global

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 视频编辑插件处理类
 * 处理Flutter端的视频片段与音频合并导出
 */
class VideoEditorPlugin : FlutterPlugin {

    private lateinit var methodChannel: MethodChannel
    private lateinit var callbackChannel: MethodChannel
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(binding.binaryMessenger, "video_editor/method")
        callbackChannel =
            MethodChannel(binding.binaryMessenger, "video_editor/callback")

        methodChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "exportVideo" -> {
                    Log.i("VideoEditorPlugin", "exportVideo called with arguments: ${call.arguments}")
                    handleExportVideo(call, result)
                }

                else -> result.notImplemented()
            }
        }
    }

    private fun handleExportVideo(call: MethodCall, result: MethodChannel.Result) {
        try {
            // 获取参数
            val videoSegmentsArg = call.argument<List<Map<String, Any>>>("videoSegments") ?: emptyList()
            // Missing arguments fall back to an empty segment list and an empty audio path. Inside
            // each segment, a missing or wrongly typed field becomes an empty string or zero.
            // Malformed input therefore still reaches the merge instead of being rejected here.
            val audioPath = call.argument<String>("audioPath") ?: ""

            Log.i("VideoEditorPlugin", "Video segments count: ${videoSegmentsArg.size}")
            Log.i("VideoEditorPlugin", "Audio path: $audioPath")

            // 转换视频片段信息
            val videoSegments = videoSegmentsArg.map { segmentMap ->
                val videoPath = segmentMap["videoPath"] as? String ?: ""
                val startTime = (segmentMap["startTime"] as? Number)?.toLong() ?: 0L
                val endTime = (segmentMap["endTime"] as? Number)?.toLong() ?: 0L
                val duration = (segmentMap["duration"] as? Number)?.toDouble() ?: 0.0

                VideoSegmentInfo(videoPath, startTime, endTime, duration)
            }

            // 使用NvsSteamManager进行视频合并，传入视频片段和音频
            NvsSteamManager.getInstance().mergeVideoSegmentsWithAudio(videoSegments, audioPath,
                { progress ->
                    val progressInt = progress.toInt()
                    mainHandler.post {
                        callbackChannel.invokeMethod("onProgressUpdate", progressInt)
                    }
                },
                { outputPath ->
                    mainHandler.post {
                        callbackChannel.invokeMethod("onExportCompleted", outputPath)
                    }
                },
                { error ->
                    mainHandler.post {
                        callbackChannel.invokeMethod("onExportFailed", error)
                    }
                }
            )

            // Replies as soon as the merge is handed off, before any progress is reported. The
            // exported path or the error text arrives later as onExportCompleted or onExportFailed
            // on the callback channel.
            result.success("started")

        } catch (e: Exception) {
            // Only exceptions thrown synchronously while reading arguments or starting the merge
            // reach this point, and they become an EXPORT_ERROR reply.
            Log.e("VideoEditorPlugin", "Error in exportVideo: ${e.message}", e)
            result.error("EXPORT_ERROR", "导出视频失败: ${e.message}", null)
        }
    }

    private fun generateOutputPath(): String {
        // Names the file exported_video_ plus a yyyyMMdd_HHmmss timestamp in the device locale, so
        // two calls within the same second produce the same path. The compile/ folder name is
        // concatenated directly onto the cache directory string, and the folder is created if it
        // is absent.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "exported_video_${timestamp}.mp4"

        val outputDir = File(Global.getExternalCacheDir() + "compile/")
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }

        return File(outputDir, fileName).absolutePath
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        callbackChannel.setMethodCallHandler(null)
    }
}
