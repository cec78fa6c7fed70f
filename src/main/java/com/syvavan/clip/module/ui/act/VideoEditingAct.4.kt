package com.syvavan.clip.module.ui.act

import app.music.adapter.BottomMenuAdapter
import app.music.adapter.ImgTimelineAdapter
import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import app.music.adapter.TimelineSrtAdapter
import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.clip.module.view.CenterLayoutManager
import com.syvavan.libcore.base.BaseActivity
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.lib.utils.LogUtil
import app.clip.glue.DeleteObserver
import app.model2.AppConfig
import io.reactivex.Observable
import app.editor.MenuAction
import app.model4.VideoType
import app.lifecycle.BlurSettingController
import app.editor2.ObservableSchedulers
import app.editor.ui.SubtitleUI
import app.editor.ui.VideoBlurController
import R.EditorUtils
import R.ToastUtil
import java.io.File
import kotlin.math.max

@SuppressLint("ClickableViewAccessibility")
class VideoEditingAct : BaseActivity(), View.OnClickListener {

    var isSubtitleEditing = false
    var isPreviewPlaying = false
    var hasPendingDraft = false


    lateinit var videoPlayUI: VideoBlurController
    lateinit var blurSettingUI: BlurSettingController
    lateinit var subtitleUI: SubtitleUI
    lateinit var bottomAdapter: BottomMenuAdapter
    var loadingDialog: LoadingDialog? = null
    var hasCover = false
    var hasVideoTrack = false

    lateinit var mTimeline: NvsTimeline
    lateinit var draftBean: CartoonDraft

    lateinit var imgAdapter: ImgTimelineAdapter2

    lateinit var srtAdapter: SrtTimelineAdapter
    var audioAdapter: TimelineSrtAdapter? = null

    lateinit var layoutManager: CenterLayoutManager
    var transitionAdapter: ImgTimelineAdapter? = null

    var currentCaption: NvsTimelineCaption? = null
    var stickerCaption: NvsTimelineCaption? = null

    lateinit var mStreamingContext: NvsStreamingContext

    var currentPosition = 0L
    var isPlaying = false
    var hasChanges = false

    var hasUnsavedChanges = false

    var currentIndex = 0
    var currentMode = 0

    val undoStack = ArrayList<String>()
    val redoStack = ArrayList<String>()

    val TAG: String

    /**
     * Marked volatile so a write from another thread is seen by readers. It is reset to false at
     * the start of every download.
     */
    @Volatile
    var downloadFinished = false


    fun downloadResources() {
        downloadFinished = false
        LogUtil.i(TAG, "开始下载")
        // 收集需要下载的素材地址
        val urlList = ArrayList<String>()
        val pathList = ArrayList<String>()
        val path = filesDir.path + "/cache/worker/ai"
        val cacheDir = File(path)
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        for (audio in draftBean.audioList) {
            if (audio.path?.startsWith("http") == true && audio.path?.length ?: 0 > 0 && (audio.path?.endsWith(
                    "mp3"
                ) == true || audio.path?.endsWith("wav") == true)
            ) {
                // A URL already in the list gets the current time appended to its hashed name, so
                // each occurrence downloads to its own file. urlList and pathList are always added
                // to in pairs, so index i in one matches index i in the other.
                val fileName: String? = if (!urlList.contains(audio.path)) {
                    EditorUtils.md5Hex(audio.path!!)
                } else {
                    EditorUtils.md5Hex(audio.path!!) + System.currentTimeMillis()
                }
                pathList.add(if (audio.path?.endsWith("mp3") == true) "$path/$fileName.mp3" else "$path/$fileName.wav")
                urlList.add(audio.path!!)
            }
        }
        if (draftBean.imgList != null) {
            for (image in draftBean.imgList!!) {
                // Images take any http path not ending in "mp3". A null path fails the first check
                // before the forced unwrap runs. ".mp4" keeps its extension and everything else is
                // saved as ".jpg".
                if (image.path?.startsWith("http") == true && image.path?.length ?: 0 > 0 && !image.path?.endsWith(
                        "mp3"
                    )!!
                ) {
                    val fileName: String? = if (!urlList.contains(image.path)) {
                        EditorUtils.md5Hex(image.path!!)
                    } else {
                        EditorUtils.md5Hex(image.path!!) + System.currentTimeMillis()
                    }
                    if (image.path?.endsWith(".mp4") == true) {
                        pathList.add("$path/$fileName.mp4")
                        urlList.add(image.path!!)
                    } else {
                        pathList.add("$path/$fileName.jpg")
                        urlList.add(image.path!!)
                    }
                }
            }
        }
        LogUtil.i(TAG, "urlList size:" + urlList.size)
        LogUtil.d(
            "dkkkk",
            "urlList :" + GsonUtil.toJson(urlList)
        )
        LogUtil.d(
            "dkkkk",
            "pathList :" + GsonUtil.toJson(pathList)
        )

        // With nothing to download, the timeline is refreshed at once and no loading dialog is
        // shown.
        if (urlList.isEmpty()) {
            //如果缓存文件存在,则直接使用
            LogUtil.i(TAG, "缓存数据存在，直接使用")
            runOnUiThread {
                onTimelineRefresh(this)
            }
        } else {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.setText("资源下载中")
            loadingDialog?.show()
            (mViewModel as VideoEditingVModel).downloadImage(urlList, pathList).observe(this) {
                onDownloadState(this, pathList, urlList, it)
            }
        }
    }

    /**
     * 初始化模糊设置
     */
    fun initBlurSetting() {
        blurSettingUI.show()
        blurSettingUI.onModeChanged = { onBlurValueChanged(this, it) }
        blurSettingUI.onValueChanged = { first, second, third -> onVideoPlayerChanged(this, first, second, third) }
        blurSettingUI.onVisibilityChanged = { onPlayerPrepared(this, it) }
        blurSettingUI.onCancel = { onVideoPlayReady(this) }
        blurSettingUI.onCancel = { onVideoPlayReady2(this) }
        // Defaults to mode 2 when unset, so the forced unwrap below never meets null.
        if (videoPlayUI.mode == null) {
            videoPlayUI.mode = 2
        }
        videoPlayUI.showBlur(mTimeline, videoPlayUI.mode!!)
    }

    /**
     * 准备导出
     */
    fun prepareExport() {
        val loading = LoadingDialog(this)
        // Cache clearing runs on the io scheduler and its result is delivered on the main thread.
        val o = Observable.create<Boolean> { clearCacheAndNotify(this, it) }
        o.compose(ObservableSchedulers.ioToMain())
            .subscribe(DeleteObserver(loading, this))
    }

    /**
     * 更新撤销/重做图标
     */
    fun updateUndoRedoIcons() {
        if (redoStack.isEmpty()) {
            (mBinding as ActVideoeditingBinding).imgCancelNext.setImageResource(R.mipmap.icon_cancel_next_2)
        } else {
            (mBinding as ActVideoeditingBinding).imgCancelNext.setImageResource(R.mipmap.icon_cancel_next_1)
        }
        // A single entry is not enough to enable undo. Two or more are needed before the active
        // icon is shown.
        if (undoStack.size < 2) {
            (mBinding as ActVideoeditingBinding).imgCancelPre.setImageResource(R.mipmap.icon_cancel_pre_2)
        } else {
            (mBinding as ActVideoeditingBinding).imgCancelPre.setImageResource(R.mipmap.icon_cancel_pre_1)
        }
    }

    /**
     * 构建时间轴
     */
    fun buildTimeline() {
        if (!::mTimeline.isInitialized) return
        if (!::draftBean.isInitialized) return
        hasUnsavedChanges = true
        updateUndoRedoIcons()
        // Captions are removed before the track check, so a missing track still leaves the
        // timeline without captions.
        removeAllCaptions()

        // Only video track 0 is rebuilt. A missing track ends the rebuild after the icons are
        // updated.
        val videoTrack = mTimeline.getVideoTrackByIndex(0)
        if (videoTrack == null) {
            return
        } else {
            removeAllVideoFx()
            videoTrack.removeAllClips()

            if (nsvSteamViewModel.videoTrack != null) {
                nsvSteamViewModel.videoTrack!!.removeAllClips()
            }

            // A null or empty cover path adds no cover and leaves hasCover unchanged.
            if (draftBean.coverPath != null && draftBean.coverPath!!.isNotEmpty()) {
                hasCover = true
                nsvSteamViewModel.appendCover(draftBean.coverPath)
            }

            if (draftBean.generateType == VideoType.TYPE_MONTAGE.value) {

                // The draft duration is scaled by 1,000,000, so 2.5 becomes 2,500,000.
                nsvSteamViewModel.appendVideoTrack(draftBean, (draftBean.during * 1000 * 1000L).toLong()) {
                    onVideoTrackReady(this, videoTrack)
                }
                bottomAdapter.items.clear()
                bottomAdapter.items.addAll(
                    (mViewModel as VideoEditingVModel).bottomMenuList(
                        draftBean.generateType
                    )
                )
                bottomAdapter.notifyDataSetChanged()

            } else {

                addVideoClips(videoTrack)
                hasVideoTrack = true
            }

            // Zero gain on both channels mutes the video track's own audio.
            videoTrack.setVolumeGain(0f, 0f)
        }

    }

    /**
     * 更新字幕可见性
     */
    fun updateSubtitleVisibility() {
        subtitleUI.updateCaption(currentCaption)

        val currentPos =
            mStreamingContext.getTimelineCurrentPosition(mTimeline)

        // The caption rectangle shows only while the playhead is inside the caption's in and out
        // points, both ends included. With no caption it is hidden.
        val isVisible = currentCaption?.let { caption ->
            currentPos >= caption.inPoint &&
                    currentPos <= caption.outPoint
        } ?: false

        setDrawRectVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    /**
     * 同步适配器时间
     */
    fun syncAdapterTime() {
        srtAdapter.setCurrentTime(currentPosition)
        imgAdapter.playheadTime = currentPosition
    }

    /**
     * 开始播放
     */
    fun startPlayback() {
        // Playback needs a built video track and an initialized timeline, otherwise the call does
        // nothing.
        if (!hasVideoTrack) return
        if (!::mTimeline.isInitialized) return
        hideBottomMenus()

        // Selections are cleared and the lists redrawn before playback starts.
        if (srtAdapter.selectedIndex != -1) {
            srtAdapter.selectedIndex = -1
            srtAdapter.notifyDataSetChanged()
        }

        if (imgAdapter.selectedIndex != -1) {
            imgAdapter.scratchIndex = -1
            imgAdapter.selectedIndex = -1
            imgAdapter.notifyDataSetChanged()
        }

        // Playback is paused first so the new playback starts cleanly from currentPosition.
        pausePlayback()

        // In preview mode nothing is played. An ACTION_CANCEL is sent to the subtitle timeline to
        // end any touch gesture in progress, and subtitle editing is flagged instead.
        if (isPreviewPlaying) {
            val rvStrtimeline = (mBinding as ActVideoeditingBinding).rvStrtimeline
            try {
                if (hasPendingDraft) {
                    // 向时间轴发送 ACTION_CANCEL 事件
                    rvStrtimeline.dispatchTouchEvent(
                        MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0f, 0f, 0
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace() // 打印异常，以便调试
            }
            isSubtitleEditing = true
            return
        }

        isPlaying = true
        (mBinding as ActVideoeditingBinding).ivPlay.setImageResource(R.mipmap.icon_pause)
        hasChanges = true

        // currentPosition is scaled by 1000 for the streaming context, so 1500 becomes 1,500,000.
        // The adapters take it unscaled. The result is the start argument, clamped so a negative
        // position starts at 0.
        val endTime = (currentPosition * 1000)

        mStreamingContext.playbackTimeline(
            mTimeline,
            max(0L, endTime),
            -1,
            NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
            false,
            0
        )
    }

    /**
     * 暂停播放
     */
    fun pausePlayback() {
        isPlaying = false
        (mBinding as ActVideoeditingBinding).ivPlay.setImageResource(R.mipmap.icon_play)
        mStreamingContext.pausePlayback()

        hasChanges = false
    }

    /**
     * 显示底部菜单
     */
    fun showBottomMenu() {
        toggleSrtPanel(false)
        // The subtitle button row is hidden only when leaving the subtitle-editing state.
        if (bottomMenuUI.state == MenuAction.changeSubtitle) {
            bottomMenuUI.binding.linearSrtBtn.visibility = View.GONE
        }
        bottomMenuUI.state = MenuAction.BottomMenu
        bottomMenuUI.binding.layoutMenu.visibility = View.VISIBLE
        (mBinding as ActVideoeditingBinding).linearTitleBtn.visibility = View.GONE
    }

    val requestCode: Int

    fun seekTimeline(currentTimeStamp: Long) {
        // When the configured size equals requestCode, the seek renders at a 1/2 proxy scale.
        // Otherwise it renders at live-window size.
        if(AppConfig.getInstance().currentSize == requestCode){
            mStreamingContext.seekTimeline(
                mTimeline,
                currentTimeStamp,
                NvsRational(1, 2),
                258
            )
        }else {
            mStreamingContext.seekTimeline(
                mTimeline, currentTimeStamp,
                NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
                258
            )
        }

    }

    companion object {
        fun togglePlayback(activity: VideoEditingAct, it: View) {
            if (activity.isPlaying) {
                activity.pausePlayback()
            } else {
                activity.startPlayback()
            }
        }

        fun onBlurValueChanged(activity: VideoEditingAct, blurValue: Int) {
            activity.videoPlayUI.showBlur(activity.mTimeline, blurValue)
        }

        fun applyImageEffect(activity: VideoEditingAct, effect: Int) {
            val currentClip = activity.imgAdapter.previousClip

            if (currentClip != null) {
                // A selected clip with no image path cannot take an effect.
                if (currentClip.path == null || currentClip.path!!.isEmpty()) {
                    ToastUtil.showToast("请编辑图片")
                    return
                }

                activity.imgAdapter.selectClipAtPlayhead()
                // 应用效果

                val idx = activity.imgAdapter.selectedIndex - 1
                if (idx >= 0 && idx < activity.imgAdapter.clipList.size) {
                    (activity.imgAdapter.clipList[idx]).effect = effect
                    activity.imgAdapter.notifyItemChanged(activity.imgAdapter.selectedIndex)

                }


                // The timeline is rebuilt even when the index check above fails.
                activity.buildTimeline()
                return
            }
            ToastUtil.showToast("请选择需要配置关键帧的图片")
        }
    }
}
