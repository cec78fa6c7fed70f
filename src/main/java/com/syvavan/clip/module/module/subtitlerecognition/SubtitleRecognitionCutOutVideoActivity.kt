/*
 * Extends the cut-out screen so that confirming a trimmed clip opens SubtitleRecognitionActivity,
 * and tapping the player plays or pauses a preview of the current trim range. The launch extras
 * are copied forward, with empty strings for any that are missing, and the trim range is sent as
 * VideoData. lastTrimIn and lastTrimOut remember the range the preview timeline was last built
 * for.
 */
package com.syvavan.clip.module.module.subtitlerecognition

import android.content.Intent
import android.view.View
import app.model3.TimelineUtils
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity
import com.cynevel.lib.utils.LogUtil

class SubtitleRecognitionCutOutVideoActivity : CutOutVideoActivity() {
    private var lastTrimOut:Long = 0
    private var lastTrimIn:Long = 0
    private fun openRecognitionPage(view: View) {
        val intent = getIntent()
        val targetIntent = Intent(this, SubtitleRecognitionActivity::class.java)
        targetIntent.putExtra("token", intent.getStringExtra("token") ?: "")
        targetIntent.putExtra("uid", intent.getStringExtra("uid") ?: "")
        targetIntent.putExtra("thumbnailPath", intent.getStringExtra("thumbnailPath") ?: "")
        targetIntent.putExtra("options", intent.getStringExtra("options") ?: "")
        targetIntent.putExtra("voiceover", intent.getStringExtra("voiceover") ?: "")
        targetIntent.putExtra("type",2)
        LogUtil.i(TAG,"coverPath:${intent.getStringExtra("thumbnailPath")}")

        // VideoData is attached only when mediaPath is non-empty, so otherwise the next screen
        // gets no videoData extra. Trim points are divided by 1000 with integer division. For
        // example, trimInPoint 1,500,000 and trimOutPoint 4,500,000 give trimIn 1500, trimOut 4500
        // and duration 3000.
        var videoData:VideoData? = null
        mediaPath.let {
            if (!it.isNullOrEmpty()) {
                videoData = VideoData()
                videoData!!.path = mediaPath!!
                videoData!!.trimIn = trimInPoint / 1000
                videoData!!.trimOut = trimOutPoint / 1000
                videoData!!.duration = videoData!!.trimOut-videoData!!.trimIn
                targetIntent.putExtra("videoData",videoData )
            }
        }
        finish()
        startActivity(targetIntent)
    }

    private fun togglePlayback(view: View) {
        if (steamManager.isPlaying) {
            steamManager.pause()
        }else {
            LogUtil.i(TAG, "setPath: videoPath:$mediaPath")
            // The timeline is rebuilt only when a trim is set (either point is non-zero) and that
            // range differs from the one last built; otherwise play resumes the existing timeline.
            // Both fields start at 0, so the first play with a trim set always rebuilds.
            if ((trimInPoint != 0L || trimOutPoint != 0L) && (lastTrimOut != trimOutPoint || lastTrimIn != trimInPoint)) {
                // 清除所有轨道
                steamManager.clearAllClip()

                // 添加原视频轨道
                TimelineUtils.appendClipWithDefaults(steamManager, mediaPath!!, trimInPoint / 1000, trimOutPoint / 1000, 8)
                steamManager.prepare()
                // These are recorded only after prepare, so a later tap with the same range skips
                // the rebuild.
                lastTrimIn = trimInPoint
                lastTrimOut = trimOutPoint
            }
            steamManager.play()
        }
    }

    override fun initListener() {
        super.initListener()
        viewBinding.btnConfirm.setOnClickListener(this::openRecognitionPage)
        viewBinding.flVideoPlayer.setOnClickListener(this::togglePlayback)

    }
}
