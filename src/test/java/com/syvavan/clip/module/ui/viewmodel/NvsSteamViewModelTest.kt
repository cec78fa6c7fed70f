/*
 * Checks NvsSteamViewModel.appendVideoTrack on a bare 160x120, 25 fps timeline. One clip of a 2 s
 * video, trimmed to its first second, is repeated until the track reaches a length that is not a
 * whole millisecond. The call runs on a daemon thread with a 30 s limit, so a fill loop that never
 * reaches the length fails the test by timeout instead of hanging the run.
 */
package com.syvavan.clip.module.ui.viewmodel

import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsVideoResolution
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.host.TestMedia
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The montage's video track, filled from the draft's trimmed clips up to the draft's length (VideoEditingAct.initTimeline). */
@RunWith(RobolectricTestRunner::class)
class NvsSteamViewModelTest {
    @Test
    fun aLengthWithAFractionOfAMillisecondFillsTheTrackAndEnds() {
        val video = TestMedia.video(File("target/test-media/montage.mp4"), 2.0).path
        val timeline = NvsStreamingContext.getInstance().createTimeline(NvsVideoResolution().apply { imageWidth = 160; imageHeight = 120; imagePAR = NvsRational(1, 1) },
            NvsRational(25, 1), NvsAudioResolution().apply { sampleRate = 44100; channelCount = 2 }, 16)!!
        // The model must be given the track to fill before appendVideoTrack is called.
        val model = NvsSteamViewModel().apply { videoTrack = timeline.appendVideoTrack() }
        val draft = CartoonDraft(imgList = mutableListOf(CartoonImgClip(path = video, trimIn = 0, trimOut = 1_000_000)))
        // a draft of 1.5005 s, as a float's seconds scaled to microseconds give; on a thread of its own, so that a
        // track that never reaches the length fails the test instead of holding it
        Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
            .submit { model.appendVideoTrack(draft, 1_500_500) {} }.get(30, TimeUnit.SECONDS)
        // The track must end at exactly 1_500_500 µs, so the last repeat is cut to the fractional
        // remainder.
        assertEquals(1_500_500L, model.videoTrack!!.duration)
        // The one clip is placed twice, starting at 0 and 1000 ms, because 1 s clips need two
        // placements to cover 1.5005 s.
        assertEquals(listOf(0.0, 1000.0), draft.imgList!!.map { it.start })
    }
}
