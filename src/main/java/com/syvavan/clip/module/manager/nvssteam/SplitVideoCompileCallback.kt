/*
 * Drives a sequential export of scene segments. Each compile end, success or failure, first
 * reports the segment just compiled and then calls splitVideoIntoScenesExportNext with the same
 * shared state, so the next segment starts only after the previous one ends. currentExportIndex is
 * a shared counter whose element is read as one past the segment that just compiled, which is why
 * both handlers subtract one. A failed segment is reported through onSegmentFailed, but the chain
 * keeps going.
 */
package com.syvavan.clip.module.manager.nvssteam

import com.syvavan.clip.module.bean.SceneInfo
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.cynevel.lib.utils.LogUtil
import kotlin.jvm.internal.Ref

/**
 * IntRef lets this callback and the export function share one mutable index across calls.
 */
class SplitVideoCompileCallback(
    private val currentExportIndex: Ref.IntRef,
    private val nvsSteamManager: NvsSteamManager,
    private val outputPaths: List<String>,
    private val onSegmentFinished: (index: Int, outputPath: String) -> Unit,
    private val scenes: List<SceneInfo>,
    private val streamingContext: NvsStreamingContext,
    private val timeline: NvsTimeline,
    private val onAllFinished: (List<String>) -> Unit,
    private val outputDir: String,
    private val videoClipRanges: List<Pair<Long, Long>>,
    private val onSegmentFailed: (index: Int) -> Unit
) : NvsStreamingContext.CompileCallback {
    /**
     * Progress is ignored; only the end of each segment matters here.
     */
    override fun onCompileProgress(nvsTimeline: NvsTimeline?, progress: Int) {

    }

    override fun onCompileFinished(nvsTimeline: NvsTimeline?) {
        // For example, element 3 means segment 2 just finished, so outputPaths[2] is reported.
        val finishedIndex = currentExportIndex.element - 1
        LogUtil.i(nvsSteamManager.TAG, "编译完成: 场景 $finishedIndex")
        // The report is skipped when element is 0 or the index reaches outputPaths.size, but the
        // next export call still runs.
        if (finishedIndex >= 0 && finishedIndex < outputPaths.size) {
            onSegmentFinished(finishedIndex, outputPaths[finishedIndex])
        }
        // 继续导出下一个场景
        splitVideoIntoScenesExportNext(
            currentExportIndex = currentExportIndex,
            scenes = scenes,
            streamingContext = streamingContext,
            timeline = timeline,
            nvsSteamManager = nvsSteamManager,
            outputPaths = outputPaths,
            onAllFinished = onAllFinished,
            outputDir = outputDir,
            videoClipRanges = videoClipRanges,
            onSegmentFailed = onSegmentFailed
        )
    }

    override fun onCompileFailed(nvsTimeline: NvsTimeline?) {
        val failedIndex = currentExportIndex.element - 1
        LogUtil.e(nvsSteamManager.TAG, "编译失败: 场景 $failedIndex")
        // Only the lower bound is checked here, so an index past outputPaths is still passed to
        // onSegmentFailed.
        if (failedIndex >= 0) {
            onSegmentFailed(failedIndex)
        }
        // 继续导出下一个场景（不中断整体流程）
        splitVideoIntoScenesExportNext(
            currentExportIndex = currentExportIndex,
            scenes = scenes,
            streamingContext = streamingContext,
            timeline = timeline,
            nvsSteamManager = nvsSteamManager,
            outputPaths = outputPaths,
            onAllFinished = onAllFinished,
            outputDir = outputDir,
            videoClipRanges = videoClipRanges,
            onSegmentFailed = onSegmentFailed
        )
    }
}
