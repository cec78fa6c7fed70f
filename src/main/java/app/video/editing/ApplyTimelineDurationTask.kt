/*
 * Compiles the given timeline to clipPath across its whole length, using the shared streaming
 * context and passing timeline.duration as the end.
 */
package app.video.editing

import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import R.TimelineCompiler

/**
 * 按时间轴的完整时长处理时间轴。
 */
class ApplyTimelineDurationTask(private val timeline: NvsTimeline, private val clipPath:String) {
    suspend operator fun invoke() {
        val nvsStreamingContext = NvsStreamingContext.getInstance()
        TimelineCompiler.compileTimeline(
            nvsStreamingContext,
            timeline,
            clipPath,
            timeline.duration
        )
    }
}
