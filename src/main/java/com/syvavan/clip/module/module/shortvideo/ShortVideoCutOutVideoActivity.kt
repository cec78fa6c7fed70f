/*
 * A trim screen that hands the chosen clip to ShortVideoActivity at step 0. The confirm button
 * copies the caller's extras and adds a VideoData with the trim range when a media path is set. It
 * then replaces this screen with ShortVideoActivity. Tapping the player toggles playback, and the
 * timeline is rebuilt only when the trim range has changed; lastTrimIn and lastTrimOut track the
 * last range built.
 */
package com.syvavan.clip.module.module.shortvideo

import android.content.Intent
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity
import com.cynevel.lib.utils.LogUtil
import app.model3.TimelineUtils

class ShortVideoCutOutVideoActivity : CutOutVideoActivity() {
    /**
     * Trim points of the last timeline rebuild; both stay 0 until the first rebuild.
     */
    private var lastTrimIn = 0L
    private var lastTrimOut = 0L

    override fun initListener() {
        super.initListener()
        viewBinding.btnConfirm.setOnClickListener {
            val intent = intent
            val intent1 =
                Intent(this, ShortVideoActivity::class.java).apply {
                    // Missing extras become empty strings, so ShortVideoActivity always receives
                    // every key.
                    putExtra("token", intent.getStringExtra("token") ?: "")
                    putExtra("uid", intent.getStringExtra("uid") ?: "")
                    putExtra("thumbnailPath", intent.getStringExtra("thumbnailPath") ?: "")
                    putExtra("options", intent.getStringExtra("options") ?: "")
                    putExtra("voiceover", intent.getStringExtra("voiceover") ?: "")
                    // With step 0, ShortVideoActivity starts at its role screen and ignores any
                    // saved step.
                    putExtra("step", 0)
                }
            LogUtil.i(TAG, "coverPath:${intent.getStringExtra("thumbnailPath")}")
            // Without a non-empty path no "videoData" extra is added, so the first fragment gets a
            // null video.
            mediaPath?.takeIf { it.isNotEmpty() }?.let {
                VideoData().apply {
                    path = mediaPath!!
                    // Integer division by 1000. For example, trim points 1_500_000 and 4_000_000
                    // give trimIn 1500, trimOut 4000 and duration 2500.
                    trimIn = trimInPoint / 1_000L
                    trimOut = trimOutPoint / 1_000L
                    duration = trimOut - trimIn
                }.let { videoData ->
                    intent1.putExtra("videoData", videoData)
                }
            }
            // Finishing first removes this screen from the back stack, so going back from
            // ShortVideoActivity does not return here.
            finish()
            startActivity(intent1)
        }
        viewBinding.flVideoPlayer.setOnClickListener {
            if (steamManager.isPlaying) {
                steamManager.pause()
            } else {
                LogUtil.i(TAG, "setPath: videoPath:$mediaPath")
                // Rebuild the timeline only when a trim range is set and it changed since the last build
                val needsRebuild =
                    (trimInPoint != 0L || trimOutPoint != 0L) &&
                            (trimOutPoint != lastTrimOut || trimInPoint != lastTrimIn)
                // If both points are 0, nothing is rebuilt and the current timeline plays. After
                // trimming to 1_000_000..3_000_000 the clip is rebuilt as 1000..3000, and the next
                // tap with the same points plays without rebuilding.
                if (needsRebuild) {
                    steamManager.clearAllClip()
                    TimelineUtils.appendClipWithDefaults(
                        steamManager,
                        mediaPath!!,
                        (trimInPoint / 1_000L),
                        (trimOutPoint / 1_000L),
                        8
                    )
                    steamManager.prepare()
                    // These are recorded only after a rebuild, so a skipped rebuild keeps
                    // comparing against the last range that was built.
                    lastTrimIn = trimInPoint
                    lastTrimOut = trimOutPoint
                }
                steamManager.play()
            }
        }
    }
}
