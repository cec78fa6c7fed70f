/*
 * Bridges NvsMediaFileConvertor callbacks to a suspended coroutine: onFinish resumes the
 * continuation with true when errorCode is 0 and false otherwise. Progress is ignored, and mute
 * ranges are only printed.
 */
package com.syvavan.clip.module.manager.nvssteam

import com.meicam.sdk.NvsMediaFileConvertor
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ConvertMediaFileCallback(private val continuation: Continuation<Boolean>)
    : NvsMediaFileConvertor.MeidaFileConvertorCallback {

    // 进度回调（非挂起逻辑，直接空实现）
    override fun onProgress(taskID: Long, progress: Float) {
    }

    // 完成回调（核心：在这里恢复协程的执行）
    override fun onFinish(taskID: Long, inputFile: String, outputFile: String, errorCode: Int) {
        // Each instance may resume once; a suspendCoroutine continuation throws if resumed again.
        if (errorCode == 0) {
            // 成功：返回 true
            continuation.resume(true)
        } else {
            // 失败：返回 false
            continuation.resume(false)
        }
    }

    // 静音区回调
    override fun notifyAudioMuteRage(taskId: Long, startTime: Long, endTime: Long) {
        println("静音区段：$startTime 到 $endTime")
    }
}
