package com.syvavan.clip.module.manager.nvssteam

import com.meicam.sdk.NvsMediaFileConvertor
import java.util.Hashtable
import kotlin.coroutines.suspendCoroutine

/**
 * 挂起函数：执行音频转换（挂起等待 onFinish 回调，返回 Boolean 结果）
 * @param inputFilePath 输入文件路径
 * @param outputFilePath 输出文件路径
 * @param isReverseConvert 是否反转
 * @param fromPosition 起始位置
 * @param toPosition 结束位置
 * @param extraParams 扩展参数（可选）
 * @return 转换结果（true=成功，false=失败）
 */
suspend fun convertMediaFileSuspend(
    inputFilePath: String,
    outputFilePath: String,
    isReverseConvert: Boolean,
    fromPosition: Long,
    toPosition: Long,
    extraParams: Hashtable<String, Any>? = null
): Boolean = suspendCoroutine { continuation ->
    // 初始化转换器和回调
    val audioConvertor = NvsMediaFileConvertor()
    // The caller resumes only from onFinish. suspendCoroutine is not cancellable, so if onFinish
    // never fires the caller stays suspended. A null extraParams is sent as an empty Hashtable.
    val callback = ConvertMediaFileCallback(continuation)
    // 设置回调
    audioConvertor.setMeidaFileConvertorCallback(callback, true)

    // 执行转换（内部会等待 onFinish 回调后，通过 continuation 返回结果）
    audioConvertor.convertMeidaFile(
        inputFilePath,
        outputFilePath,
        isReverseConvert,
        fromPosition,
        toPosition,
        extraParams ?: Hashtable()
    )
}
