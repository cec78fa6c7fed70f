/*
 * A trim screen that, on confirm, opens SubtitleRemovalActivity with the incoming extras and a
 * VideoData for the selected range. Tapping the player toggles playback. The timeline is rebuilt
 * from the current trim points only when they have changed since the last rebuild, which
 * lastTrimIn and lastTrimOut record.
 */
package com.syvavan.clip.module.ui.subtitleremoval

import android.content.Intent
import android.view.View

import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity
import com.cynevel.lib.utils.LogUtil

import app.model3.TimelineUtils

class SubtitleRemoveCutOutVideoActivity: CutOutVideoActivity() {

    /**
     * The trim points as last loaded into the player, in the same units as trimInPoint and
     * trimOutPoint.
     */
    var lastTrimIn: Long = 0
    var lastTrimOut: Long = 0

    private fun onConfirmClick(view: View) {
        val intentBundle = intent
        val intent = Intent(this, SubtitleRemovalActivity::class.java)

        val token = intentBundle.getStringExtra("token")
        // Missing extras are forwarded as empty strings, so each key is always present on the next
        // screen.
        intent.putExtra("token", token ?: "")
        val uid = intentBundle.getStringExtra("uid")
        intent.putExtra("uid", uid ?: "")
        val coverPath = intentBundle.getStringExtra("thumbnailPath")
        intent.putExtra("thumbnailPath", coverPath ?: "")
        val options = intentBundle.getStringExtra("options")
        intent.putExtra("options", options ?: "")
        val voiceover = intentBundle.getStringExtra("voiceover")
        intent.putExtra("voiceover", voiceover ?: "")
        intent.putExtra("step", 0)
        LogUtil.i(TAG, "coverPath:" + intentBundle.getStringExtra("thumbnailPath"))
        mediaPath?.let {
            if (it.isNotEmpty()) {
                val videoData = VideoData()
                videoData.path = mediaPath!!
                // Trim points are divided by 1000 and the duration is their difference. For
                // example, trimIn 2000000 and trimOut 7000000 give 2000, 7000 and a duration of
                // 5000.
                videoData.trimIn = trimInPoint / 1000
                videoData.trimOut = trimOutPoint / 1000
                videoData.duration = videoData.trimOut - videoData.trimIn
                intent.putExtra("videoData", videoData)
            }
        }
        finish()
        startActivity(intent)
    }

    private fun onVideoPlayerClick(view: View) {
        if (steamManager.isPlaying) {
            steamManager.pause()
        } else {
            LogUtil.i(TAG, "setPath: videoPath:" + mediaPath)

            // Rebuilds only when at least one trim point is set and either one differs from the
            // last load. Otherwise play resumes the current timeline.
            if ((trimInPoint != 0L || trimOutPoint != 0L)
                && (lastTrimOut != trimOutPoint || lastTrimIn != trimInPoint)
            ) {
                steamManager.clearAllClip()
                TimelineUtils.appendClipWithDefaults(
                    steamManager,
                    mediaPath!!,
                    trimInPoint / 1000,
                    trimOutPoint / 1000,
                    8
                )
                steamManager.prepare()
                lastTrimIn = trimInPoint
                lastTrimOut = trimOutPoint
            }
            steamManager.play()
        }
    }

    override fun initListener() {
        super.initListener()
        viewBinding.btnConfirm.setOnClickListener(this::onConfirmClick)
        viewBinding.flVideoPlayer.setOnClickListener(this::onVideoPlayerClick)
    }
}
