package com.syvavan.clip.module.ui.act

import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import app.music.adapter.TimelineSrtAdapter
import android.view.View
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.view.CenterLayoutManager
import com.syvavan.libcore.base.BaseActivity
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsVideoTrack
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import app.subtitle.entity.CartoonDraftWrapper
import app.editor.EditState
import app.editor.ui.SubtitleUI
import app.editor.ui.VideoBlurController
import io.reactivex.ObservableEmitter
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import app.model2.BackgroundInfo
import app.repository.CartoonDraftRepository
import R.EditorUtils
import R.ToastUtil

class VideoEditingAct :
    BaseActivity<ActVideoeditingBinding, VideoEditingVModel>(R.layout.act_videoediting),
    View.OnClickListener  {
    var draftHistory: CartoonDraftWrapper? = null

    lateinit var subtitleUI: SubtitleUI

    private var loadingDialog: LoadingDialog? = null

    private var hasVideoTrack = false
    private lateinit var mStreamingContext: NvsStreamingContext
    lateinit var mTimeline: NvsTimeline
    lateinit var videoPlayUI: VideoBlurController
    lateinit var draftBean: CartoonDraft
    lateinit var imgAdapter: ImgTimelineAdapter2
    lateinit var srtAdapter: SrtTimelineAdapter
    lateinit var timelineSrtAdapter: TimelineSrtAdapter

    lateinit var transitionLayoutManager: CenterLayoutManager

    private var currentCaption: NvsTimelineCaption? = null

    private var currentTitle: NvsTimelineCaption? = null
    private val REQUEST_CODE: Int

    private var canvasHeight: Int

    /** 每毫秒对应的时间轴滚动像素 */
    private val MIN_ZOOM_SCALE: Double

    /**
     * Milliseconds, derived from the playback position divided by 1000.
     */
    private var currentPosition = 0L
    /**
     * Pixel offset last applied to the subtitle strip.
     */
    private var lastScrollX = 0

    private var isPlaying = false

    private var playbackSpeed: Double
    private val TAG: String

    @Volatile
    private var downloadFinished = false

    /**
     * 选择“背景模糊”
     */
    fun applyBlurBackground(
        activity: VideoEditingAct,
        blurRadius: Float,
        isSelect: Boolean
    ) {

        LogUtil.i(activity.TAG, "点击背景模糊修改")

        if (activity.isPlaying) {
            activity.pausePlayback()
        }

        val videoPlayUI = activity.videoPlayUI
        val timeline = activity.mTimeline
        val videoClipList = activity.imgAdapter

        // 创建模糊背景
        val bd = BackgroundInfo().apply {
            mode = 2
            this.blurRadius = blurRadius
        }

        // 更新配置
        videoPlayUI.backgroundConfig?.apply {
            type = 2
            value = blurRadius.toString()
            select = isSelect
        }

        // 应用背景
        val success =
            videoPlayUI.applyBackgroundToClips(isSelect, timeline, bd, videoClipList)

        // The config is saved here only when applying the background returns false. History is
        // pushed either way.
        if (!success) {
            videoPlayUI.saveConfig()
        }

        activity.pushHistory(true)
    }

    fun onImageReplaced(clip: CartoonImgClip?, activity: VideoEditingAct, state: StateData) {
        if (state.isSuccess()) {
            val path = state.data as String?
            if (path != null) {
                if (clip != null) {
                    clip.path = path
                }
                activity.imgAdapter.notifyDataSetChanged()
                // Seeks to the unchanged current position after the list is notified. A null clip
                // still triggers the notify and seek.
                activity.seekTo(activity.currentPosition)
                ToastUtil.showToast("替换成功")
            }
        }
    }

    fun onVideoPlayerChanged(activity: VideoEditingAct, particularBottom: Int, particularTop: Int, blurPadding: Int) {
        activity.videoPlayUI.updateBlurParams(particularBottom, particularTop, blurPadding)
    }

    /**
     * Divides the position by 1000 into the millisecond unit that currentPosition uses, the
     * inverse of seekTo. For example, 2,500,400 becomes 2500. The strip then scrolls only by the
     * difference from lastScrollX. With a scale of 0.1 this gives 250 px, and if lastScrollX was
     * 240 the strip moves 10 px.
     */
    fun onPlaybackPosition(activity: VideoEditingAct, timeline: NvsTimeline, positionNs: Long) {
        // 时间戳除以1000并四舍五入

        activity.currentPosition = (positionNs.toDouble() / 1000).roundToLong()

        // 同步字幕等元素与当前时间
        activity.syncAdapterTime()

        // 将当前时间转换为RecyclerView的滚动偏移量（像素）
        val currentScrollX = (activity.currentPosition * activity.MIN_ZOOM_SCALE).roundToInt()

        // 按与上次位置的差值滚动时间轴
        activity.mBinding.rvStrtimeline.scrollBy(
            currentScrollX - activity.lastScrollX, 0
        )

        // 更新上次滚动位置（为下次计算准备）
        activity.lastScrollX = currentScrollX

        // 更新当前时间显示文本
        activity.updateCurrentTimeText()

        // 清除字幕选择
        activity.srtAdapter.clearSelection()

        // 更新字幕显示
        activity.updateSubtitle(false)

        LogUtil.i(activity.TAG, "播放回调：timestamp:${activity.currentPosition}")
    }

    /**
     * 跳转到指定时间位置（毫秒）
     */
    fun seekTo(timestamp: Long) {
        // Calls made before the timeline exists do nothing.
        if (!::mTimeline.isInitialized) {
            return
        }
        // The millisecond timestamp is multiplied by 1000 to reach the timeline's unit. For
        // example, 2500 becomes 2,500,000.
        mStreamingContext.seekTimeline(
            mTimeline,
            timestamp * 1000,
            1,
            2
        )
    }

    fun onDownloadState(
        activity: VideoEditingAct,
        pathList: List<String>,
        urlList: List<String>,
        state: StateData
    ) {
        if (state.isLoading()) {
            // A missing loading text is shown as an empty string.
            activity.loadingDialog?.setProgress(state.loadingText ?: "")
        } else if (state.isSuccess()) {
            // Each downloaded path picks the list to patch by its extension: .jpg and .mp4 go to
            // imgList, anything else to audioList. urlList and pathList must be index-aligned,
            // with pathList at least as long, because urlList[i] is replaced by pathList[i].
            pathList.forEachIndexed { _, path ->
                val draft = activity.draftBean
                val isMediaFile = path.endsWith(".jpg") || path.endsWith(".mp4")
                val targetList = if (isMediaFile) draft.imgList else draft.audioList
                targetList?.forEach { clip ->
                    urlList.forEachIndexed { fileIndex, file ->
                        if (clip.path == file) {
                            clip.path = pathList[fileIndex]
                        }
                    }
                }
            }

            // 关闭加载对话框
            activity.loadingDialog?.dismiss()

            // 初始化视图（只在首次成功时执行）
            LogUtil.i(activity.TAG, "下载完成")
            // initView2 runs only on the first success. The flag is set afterwards, so later
            // success states patch paths but do not rebuild the view.
            if (!activity.downloadFinished) {
                activity.initView2()
            }
            activity.downloadFinished = true
        } else if (state.isError()) {
            activity.loadingDialog?.dismiss()

            val errorMsg = state.error
            if (errorMsg != null && errorMsg.isNotEmpty()) {
                ToastUtil.showToast("下载错误:$errorMsg", activity)
            } else {
                ToastUtil.showToast("网络异常,下载失败,请稍后重试", activity)
            }
            // Any download error closes the screen, whether or not a message was given.
            activity.finish()
        }
    }

    /** 刷新缩略图列表数据 */
    fun refreshImageList(activity: VideoEditingAct) {
        val videoClipList = activity.imgAdapter
        // Throws if the draft has no image list.
        videoClipList.setDataList(activity.draftBean.imgList!!)
    }

    /**
     * 视频轨道准备完成后的回调
     */
    fun onVideoTrackReady(activity: VideoEditingAct, videoTrack: NvsVideoTrack) {
        ToastUtil.dismissLoading()
        LogUtil.i(activity.TAG, "更新视频缩略图数据")
        // The thumbnail list is refreshed 100 ms later, posted on the image strip's view.
        activity.mBinding.rvImgtimeline.postDelayed(
            { refreshImageList(activity) }, 100
        ) // 延迟 100ms

        val hasVideo = activity.addVideoClips(videoTrack)

        activity.videoPlayUI
            .loadAndObserveConfig(activity.mTimeline) {
                activity.clearTimelineItems()
            }

        activity.videoPlayUI.applyAllClipBackgrounds(activity.mTimeline, activity.imgAdapter)
        activity.seekTo(activity.currentPosition)

        // 未添加成功时 500ms 后重试
        if (!hasVideo) {
            // On failure the track is handed to onVideoTrackReady2 after 500 ms. hasVideoTrack
            // becomes true only when addVideoClips succeeds.
            Global.getMainThreadHandler().postDelayed({ onVideoTrackReady2(activity, videoTrack) }, 500)
        } else {
            activity.hasVideoTrack = true
        }
    }

    /**
     * 打开字幕编辑界面
     */
    fun openSubtitleEdit(activity: VideoEditingAct) {
        val subtitleUI = activity.subtitleUI
        val subtitleState = EditState.EDIT_SUBTEXT
        subtitleUI.subtitleState = subtitleState
        LogUtil.i("SubtitleUI", "打开字幕编辑:$subtitleState")
    }

    fun onBgmTabSelected(tabIndex: Int) {
        // Only tab 0 opens the music dialog, after pausing playback.
        if (tabIndex == 0) {
            pausePlayback()

            // 读取缓存的背景音乐信息
            val bgmJson = KeyValueReader.readString(
                "cartoonBgmInfo", "key", BgmInfoWrapper::class.java, "clazz", "cartoonBgmInfo"
            )
            // With no cached entry, the dialog receives null.
            val bgmInfo = if (bgmJson == null) null else GsonUtil.fromJson(bgmJson, BgmInfoWrapper::class.java)
            EditorUtils.showMusicDialog(this, bgmInfo) {
                saveBgmInfo(this)
            }
        }
    }

    fun clearCacheAndNotify(activity: VideoEditingAct, emitter: ObservableEmitter<Boolean>) {
        CartoonDraftRepository.getInstance().deleteDraft(activity.draftHistory)
        activity.mViewModel.deleteCacheData()
        emitter.onNext(true)
    }

}
