/*
 * Shows the edited video in a full-screen preview with play, pause, seek and close controls. The
 * shared NvsSteamManager instance owns the timeline and player state. initListener builds the
 * PlaybackControls and registers its play listener, and onDestroy removes that same listener, so
 * initListener must have run before the activity is destroyed. initView defers configurePreview
 * until the container has been laid out. That step builds the timeline at the stored resolution,
 * attaches the live window and sizes the frame to the video's aspect ratio.
 */
package com.syvavan.clip.module.ui.secondreation

import app.playback.PlaybackControls
import app.util.ClickDebouncer
import app.model2.TimelineHandles

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.databinding.ActFullscreenpreviewBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager

open class SecondVideoPreviewActivity : BaseActivity<ActFullscreenpreviewBinding>() {

    /**
     * Set in initListener. onDestroy reads its onPlayListener, so it must be assigned by then.
     */
    lateinit var playerFunction: PlaybackControls

    final override fun createViewBinding(): ActFullscreenpreviewBinding =
        ActFullscreenpreviewBinding.inflate(layoutInflater)

    override fun initListener() {
        // Both ivBack and layoutNarrow close the activity, so swapping which handler each view
        // uses changes nothing.
        viewBinding.ivBack.setOnClickListener(this::onNarrowClick)
        viewBinding.layoutNarrow.setOnClickListener(this::onBackClick)
        // Taps on the video surface toggle playback, and ClickDebouncer drops repeat taps within
        // 500 ms so one tap cannot play and then pause at once.
        ClickDebouncer.setDebouncedClickListener(500L, this::toggleLiveWindowPlayback, viewBinding.liveWindow)
        viewBinding.imageViewPlay.setOnClickListener(this::togglePlayback)
        viewBinding.ivPlay.setOnClickListener(this::togglePlaybackFromButton)
        playerFunction = PlaybackControls(
            viewBinding.imageViewPlay,
            viewBinding.seekbar,
            viewBinding.tvStart,
            viewBinding.tvEnd,
            this
        )
        playerFunction.showControls()
    }

    override fun initView() {
        viewBinding.imageViewPlay.visibility = View.VISIBLE
        viewBinding.layoutBottom.visibility = View.VISIBLE
        // 等待布局完成后再测量，避免 measuredHeight 为 0
        viewBinding.frameContainer.post {
            configurePreview()
        }
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)  // 先调用 super
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)  // 后设置 Flag
    }

    override fun onDestroy() {
        super.onDestroy()
        NvsSteamManager.getInstance().removeOnPlayListener(playerFunction.onPlayListener)
    }

    final override fun onResume() {
        super.onResume()
        // NvsSteamManager.stateInit runs on every resume, not only on first creation.
        NvsSteamManager.stateInit()
    }

    /**
     * Runs inside frameContainer.post, because measuredHeight would read 0 before layout. The
     * timeline is created and published to TimelineHandles before the live window connects and the
     * first frame is shown.
     */
    private fun configurePreview() {
        val videoWidth = NvsSteamManager.getInstance().resolutionWidth
        val videoHeight = NvsSteamManager.getInstance().resolutionHeight
        NvsSteamManager.getInstance().create(this, videoWidth, videoHeight)
        TimelineHandles.timeline = NvsSteamManager.getInstance().timeline
        NvsSteamManager.getInstance().connect(viewBinding.liveWindow)

        val frameContainerHeight = viewBinding.frameContainer.measuredHeight
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels

        // Fits the frame to the container height first. For a 1920x1080 video in a container 1000
        // px high, the width is 1000/1080*1920 = 1777.
        var initialPreviewWidth = (frameContainerHeight.toFloat() / videoHeight * videoWidth).toInt()
        var initialPreviewHeight = frameContainerHeight

        // When the fitted width is wider than the screen, width is fixed instead. On a 1080 px
        // screen the example becomes 1080 wide and 1080/1920*1080 = 607 high, which keeps the
        // aspect ratio.
        if (initialPreviewWidth > screenWidth) {
            initialPreviewWidth = screenWidth
            initialPreviewHeight = (screenWidth.toFloat() / videoWidth * videoHeight).toInt()
        }

        val frameLayoutParams = viewBinding.frame.layoutParams
        frameLayoutParams.width = initialPreviewWidth
        frameLayoutParams.height = initialPreviewHeight
        viewBinding.frame.layoutParams = frameLayoutParams
        viewBinding.frame.requestLayout()

        // Shows the frame at time 0 once the frame has its final size.
        NvsSteamManager.getInstance().preview(0, true)
        NvsSteamManager.getInstance().addCaptionComplete()
    }

    private fun onBackClick(view: View) {
        this.finish()
    }

    /**
     * togglePlayback, togglePlaybackFromButton and toggleLiveWindowPlayback share the same logic:
     * they pause if the player is playing and play otherwise.
     */
    private fun togglePlayback(view: View) {
        if (NvsSteamManager.getInstance().isPlaying) {
            NvsSteamManager.getInstance().pause()
        } else {
            NvsSteamManager.getInstance().play()
        }
    }

    private fun togglePlaybackFromButton(view: View) {
        if (NvsSteamManager.getInstance().isPlaying) {
            NvsSteamManager.getInstance().pause()
        } else {
            NvsSteamManager.getInstance().play()
        }
    }

    private fun onNarrowClick(view: View) {
        this.finish()
    }

    private fun toggleLiveWindowPlayback(view: View) {
        if (NvsSteamManager.getInstance().isPlaying) {
            NvsSteamManager.getInstance().pause()
        } else {
            NvsSteamManager.getInstance().play()
        }
    }
}
