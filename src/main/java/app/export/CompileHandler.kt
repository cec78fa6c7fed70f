package app.export

import R.EditorUtils
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.cynevel.lib.utils.LogUtil
import java.io.File
import java.util.Hashtable
import java.util.UUID

class CompileHandler {
    var hardwareFailed = false
    var compileFailed = false

    fun compileToFile(
        nvsStreamingContext: NvsStreamingContext,
        nvsTimeline: NvsTimeline,
        savePath: String,
        height: Int,
        duration: Long,
        callback: CompileCallback
    ): String {
        // A new random file name per call, so compiles never overwrite each other; this same path
        // goes to onExportStarted and onExportSuccess and is returned.
        val filePath =
            savePath + File.separator + EditorUtils.md5Hex(UUID.randomUUID().toString()) + ".mp4"
        // The engine writes no folder of its own: the export screens name a "videos" folder nothing else makes.
        File(savePath).mkdirs()
        // 自定义输出结果高度。
        nvsStreamingContext.customCompileVideoHeight = height
        nvsStreamingContext.setDefaultCaptionFade(false)

        nvsStreamingContext.setCompileCallback3 { _, _, _, _, _ ->
        }

        nvsStreamingContext.setCompileCallback(object : NvsStreamingContext.CompileCallback {
            override fun onCompileProgress(nvsTimeline: NvsTimeline, progress: Int) {
                callback.onExportProgress(progress)
            }

            override fun onCompileFailed(nvsTimeline: NvsTimeline) {
                // After a hardware encoder error, the failed and finished events are dropped, so
                // the caller only gets onExportFailed.
                if (!hardwareFailed) {
                    callback.onExportError("compile failed")
                }
            }

            override fun onCompileFinished(nvsTimeline: NvsTimeline) {
                if (!hardwareFailed) {
                    LogUtil.i("NvsCompileHandler", "编译完成 ")
                    callback.onExportSuccess(filePath)
                }
            }

        })
        nvsStreamingContext.setHardwareErrorCallback { code, desc ->
            callback.onExportFailed(code, desc)
            LogUtil.i("NvsCompileHandler", "硬件编码失败 s:$desc")
            hardwareFailed = true

            nvsStreamingContext.stop(4) //释放失败硬件编码器
        }


        nvsStreamingContext.setCompileConfigurations(null)
        val hashtable = Hashtable<String?, Any?>()
        // 15000000 bits per second, which is 15 Mbps.
        hashtable["bitrate"] = 15000000
        hashtable["use operating rate"] = true
        nvsStreamingContext.setCompileConfigurations(hashtable)
        // Reset before starting, so a hardware failure from an earlier call does not silence this
        // compile's callbacks.
        hardwareFailed = false
        // Stop whatever the context is running before the new compile starts.
        nvsStreamingContext.stop()
        callback.onExportStarted(filePath)
        nvsStreamingContext.compileTimeline(nvsTimeline, 0, duration, filePath, 256, 2, 2048)
        return filePath
    }
}
