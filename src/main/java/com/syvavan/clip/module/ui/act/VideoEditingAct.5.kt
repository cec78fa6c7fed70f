package com.syvavan.clip.module.ui.act

import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import app.music.adapter.TimelineSrtAdapter
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.clip.glue.PlaybackListener
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.view.CenterLayoutManager
import com.syvavan.clip.module.widget.AlterPopup
import com.syvavan.clip.module.widget.MusicPopup
import com.syvavan.libcore.base.BaseActivity
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SizeUtils
import com.tencent.mmkv.MMKV
import app.editor.ui.SubtitleUI
import app.editor.ui.VideoBlurController
import kotlin.math.roundToInt
import app.video.editing.ReDrawBean
import model.SubtitlePosition
import utils.BgmSelection
import R.ToastUtil

/**
 * Adapter positions in both timelines are one ahead of clipList indices. Merging and redraw
 * results rely on this offset.
 */
class VideoEditingAct : BaseActivity<VideoEditingVModel, ActVideoeditingBinding>(), View.OnClickListener {

    val logTag = VideoEditingAct::class.java.simpleName

    /**
     * This is volatile so a write from another thread is seen by the back-press check.
     */
    @Volatile
    var downloadFinished = false

    var selectedClipIndex = 0
    var isExporting = false;

    var pendingSeek: Int? = null
    var isPlaying = false
    var lastScrollX = 0
    val minZoomScale = 0.0
    var playbackSpeed = 0.0
    var currentPosition: Long = 0L
    var bgmInfo: BgmInfoWrapper? = null
    var draftBean: CartoonDraft? = null
    var canvasHeight: Int = 0

    var musicPopup: MusicPopup? = null
    lateinit var srtAdapter: SrtTimelineAdapter
    lateinit var srtLayoutManager: CenterLayoutManager
    var audioAdapter: TimelineSrtAdapter? = null

    lateinit var imgAdapter: ImgTimelineAdapter2
    lateinit var imgLayoutManager: CenterLayoutManager

    var layoutManager: CenterLayoutManager? = null
    var transitionLayoutManager: CenterLayoutManager? = null

    lateinit var videoPlayUI: VideoBlurController
    lateinit var subtitleUI: SubtitleUI

    var currentCaption: NvsTimelineCaption? = null
    var titleCaption: NvsTimelineCaption? = null

    var stickerCaption: NvsTimelineCaption? = null

    lateinit var mStreamingContext: NvsStreamingContext

    lateinit var mTimeline: NvsTimeline
    var audioTrack: NvsAudioTrack? = null

    lateinit var bgmNvsAudioTrack: NvsAudioTrack

    // 字幕轨道与图片轨道的滚动监听
    val scrollListeners = arrayOfNulls<RecyclerView.OnScrollListener>(2)

    fun closeVideoPlayUI() {
        videoPlayUI.hide(true)
        videoPlayUI.blurConfig
        refreshPreview(false)
    }

    fun onSubtitleDataLoaded(data: StateData<*>) {
        if (data.status == StateData.DataStatus.SUCCESS) {
            val config = data.data as SubtitleConfigBean?
            if (config == null) {
                // 没有保存的配置时按画面比例计算字幕位置
                val width = subtitleUI.drawRectContainer.width
                val measuredHeight = subtitleUI.drawRectContainer.measuredHeight
                LogUtil.i("SubtitleUI", "drawRectContainer width:$width height:$measuredHeight")
                // Without a selected caption, a 100dp text height is assumed.
                val textHeight = subtitleUI.selectedCaption?.fontSize?.toInt() ?: SizeUtils.dp2px(100.0f)
                LogUtil.i("SubtitleUI", "textHeight:$textHeight")
                if (width == measuredHeight) {
                    // Example: in a 1000x1000 container with textHeight 60, captionOffsetY = 500 -
                    // 30 = 470. Portrait subtracts 0.4 of the text height instead (1600 tall gives
                    // 800 - 24 = 776). Landscape uses half the height.
                    subtitleUI.captionOffsetY = (measuredHeight * 0.5f - textHeight * 0.5).toFloat()
                } else if (width < measuredHeight) {
                    subtitleUI.captionOffsetY = (measuredHeight * 0.5f - textHeight * 0.4).toFloat()
                } else {
                    subtitleUI.captionOffsetY = measuredHeight * 0.5f
                }
                // Head and subtitle sit mirrored about the vertical centre, with head at +offset
                // and subtitle at -offset.
                val headPoint = PointF(0.0f, subtitleUI.captionOffsetY)
                val subtitlePoint = PointF(0.0f, -subtitleUI.captionOffsetY)
                LogUtil.i("SubtitleUI", "pointF:$subtitlePoint")
                val subtitlePosition = SubtitlePosition(subtitlePoint)
                subtitleUI.subtitlePosition = subtitlePosition
                val headPosition = SubtitlePosition(headPoint)
                subtitleUI.headPosition = headPosition
                // The computed positions are saved, so later loads take the saved-config branch.
                subtitleUI.viewModel.saveSubtitleConfig(subtitlePosition, headPosition)
            } else {
                subtitleUI.subtitlePosition = config.subtitle
                subtitleUI.headPosition = config.head
            }

            // 计算预览窗口四个角的坐标
            val liveWidth = subtitleUI.liveWindow.width
            val liveHeight = subtitleUI.liveWindow.height
            LogUtil.e("SubtitleUI", "Four angular coordinates of the liveWindow:  0  $liveWidth  0  $liveHeight")
            val left = 0.toFloat()
            val right = liveWidth.toFloat()
            val bottom = liveHeight.toFloat()
            // Corners run top-left, bottom-left, bottom-right, top-right. left doubles as the top
            // y value of 0.
            val corners = ArrayList<PointF>()
            corners.add(PointF(left, left))
            corners.add(PointF(left, bottom))
            corners.add(PointF(right, bottom))
            corners.add(PointF(right, left))
            subtitleUI.liveWindowCorners = corners

            // 清除现有字幕
            mTimeline.removeCaption(titleCaption)

            updateUndoRedoIcons()
            // 更新字幕
            updateSubtitle(true)
            seekTo(currentPosition)
        }
    }

    fun onImageRedrawResult(i: Int, b: ReDrawBean) {
        val path = b.path
        // A result without a path is ignored, so the clip keeps its current image.
        if (path == null || path.isEmpty()) {
            return
        }

        val index = i
        val drawPrompt = b.prompt
        val isError = b.error

        if (index >= 0 && index < imgAdapter.clipList.size) {
            val clip = imgAdapter.clipList[index]
            clip.path = path
            clip.error = isError

            // 更新提示词
            if (drawPrompt != null && drawPrompt.isNotEmpty()) {
                clip.prompt = drawPrompt
            }

            // 通知适配器更新
            imgAdapter.notifyItemChanged(index + 1)
        }
    }

    fun setPlaybackCallbacks() {
        // Callbacks are only registered once a timeline exists, because the callback reports
        // positions on it.
        if (!::mTimeline.isInitialized) return
        mStreamingContext.setPlaybackCallback2 { timeline, position ->
            onPlaybackPosition(timeline, position)
        }
        mStreamingContext.setPlaybackCallback(PlaybackListener(this))
    }

    /**
     * 重置音轨轨道
     *
     * 清除背景音乐轨道上的剪辑并移除该轨道，再重新添加一条音频轨道
     */
    fun resetBgmTrack() {
        // Nothing is created when no BGM track was ever set up.
        if (!::bgmNvsAudioTrack.isInitialized) {
            return
        }
        LogUtil.i(logTag, "清除音乐")
        try {
            bgmNvsAudioTrack.removeAllClips()
            mTimeline.removeAudioTrack(bgmNvsAudioTrack.index)//移除音频轨道
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A new track is appended even if the removal threw, so bgmNvsAudioTrack always refers to
        // a track on mTimeline.
        bgmNvsAudioTrack = mTimeline.appendAudioTrack()
    }

    fun scrollImgTimelineTo(index: Int) {
        with(mBinding) {
            // The old index must be recorded before scratchIndex is overwritten, so
            // CenterLayoutManager sees both ends of the scroll.
            CenterLayoutManager.lastPosition = imgAdapter.scratchIndex
            CenterLayoutManager.targetPosition = index
            imgLayoutManager.smoothScrollToPosition(rvImgtimeline, RecyclerView.State(), index)

            // 更新选中的位置
            imgAdapter.scratchIndex = index

            // The 100ms delay lets the smooth scroll start before the selection callback runs.
            rvImgtimeline.postDelayed({
                onImageTimelineUpdate(index)
            }, 100L)
        }
    }

    fun scrollSrtTimelineTo(index: Int) {
        with(mBinding) {
            CenterLayoutManager.lastPosition = selectedClipIndex
            CenterLayoutManager.targetPosition = index
            srtLayoutManager.smoothScrollToPosition(rvStrtimeline, RecyclerView.State(), index)

            // 更新选中的位置
            selectedClipIndex = index

            rvStrtimeline.postDelayed({
                LogUtil.i(srtAdapter.tag, "setSelect p:$index")
                srtAdapter.selectedIndex = index
                srtAdapter.hasSelected = true
                srtAdapter.notifyDataSetChanged()
                onSrtItemSelected()
            }, 100L)
        }
    }

    fun onSrtItemRemoved(position: Int) {
        pausePlayback()
        if (selectedClipIndex == position) {
            // When the selected subtitle is removed, the selection first falls back to the
            // previous one.
            selectedClipIndex = position - 1
        }
        // The call is posted so it runs after the adapter has laid out the removal.
        mBinding.rvStrtimeline.post { scrollSrtTimelineTo(position) }
    }

    fun resumePlay() {
        play()
    }

    fun onMusicPopupSelect(index: Int) {
        musicPopup?.dismiss()
        selectMusic(index)
    }

    fun closePage() {
        finish()
    }

    /**
     * 打开导出   预览
     */
    fun openExportOrPreview(isExport: Boolean) {
        val check = mViewModel.checkImageDataComplete(imgAdapter.clipList)
        // check is -1 when every image passes. Otherwise it is the index of the clip to redraw.
        if (check != -1) {
            //播放及滚动时间线
            ToastUtil.show("图片违规，请重绘")
            val clip = imgAdapter.clipList[check]
            // The playhead moves to the clip's midpoint, for example start 4000 with duration 2000
            // gives 5000.
            currentPosition = clip.start.toLong() + clip.duration / 2
            seekTo(currentPosition)
            updateCurrentTimeText()


            val x = (currentPosition * minZoomScale).roundToInt()
            // Scrolling by the difference from lastScrollX keeps the ruler aligned with the new
            // position.
            val dx = x - lastScrollX
            mBinding.rvStrtimeline.scrollBy(dx, 0)

            lastScrollX = x
            syncAdapterTime()

            srtAdapter.clearSelection()

            updateSubtitle(false)
            return
        } else {
            if (isExport) {
                //停止播放
                mBinding.rvImgtimeline.stopScroll()
                mBinding.rvAudiotimeline.stopScroll()
                mBinding.rvStrtimeline.stopScroll()
                mBinding.rvTransitiontimeline.stopScroll()
                if (isPlaying) {
                    pausePlayback()
                }
                //去导出
                val bundle = Bundle()
                // The draft is saved before launching, so the next page can load it by draftId. 0
                // is passed when there is no draft id.
                saveDraft(false)
                bundle.putString("bundle_key", mViewModel.channelInfo.taskId)
                bundle.putLong("bundle_key2", mViewModel.draftId ?: 0L)
                bundle.putBoolean("bundle_key3", isExport)
                openActivity(VideoExportActivity::class.java, bundle)
            } else {
                val bundle = Bundle()
                bundle.putString("bundle_key", mViewModel.channelInfo.taskId)
                saveDraft(false)
                bundle.putLong("bundle_key2", mViewModel.draftId ?: 0L)
                bundle.putBoolean("bundle_key3", isExport)
                openActivity(VideoPreviewActivity::class.java, bundle)
            }

        }
    }

    fun showAlterPopup() {
        XPopup.Builder(this)
            .hasNavigationBar(false)
            .dismissOnTouchOutside(false)
            .asCustom(AlterPopup(this, { onTimelineChanged() }))
            .show()
    }

    /**
     * 移除字幕栏
     *
     */
    fun removeAllCaptions() {
        if (!::mTimeline.isInitialized) return
        val caption = mTimeline.firstCaption
        if (caption != null) {
            mTimeline.removeCaption(caption)
            removeAllCaptions() // 递归调用，直到所有字幕都被删除
        }
    }

    /**
     * 去字幕界面显示控制
     * @param flag Boolean
     */
    fun toSrtSelect(flag: Boolean) {
        LogUtil.i(logTag, "toSrtSelect select:$flag")
        if (!flag) {
            setDrawRectVisibility(View.GONE)
        } else {
            onSrtTimeline()
        }
    }

    fun handleBackPress() {
        // A page that has not finished downloading is closed without saving a draft. super.finish
        // bypasses any finish override here.
        if (downloadFinished) {
            saveDraft(true)
        } else {
            super.finish()
        }
    }

    // 移除缓存中的所有字幕并清空缓存
    fun removeCachedCaptions() {
        for ((_, caption) in NvsSteamConfigRepository.cache) {
            mTimeline.removeCaption(caption)
        }
        // The cache is cleared after removal, so the same captions are never removed twice.
        NvsSteamConfigRepository.cache.clear()
    }

    fun applySelectedBgm() {
        val wrapper = BgmSelection.current()
        // With no current selection, the existing BGM and stored JSON are left unchanged.
        if (wrapper != null) {
            bgmInfo = wrapper
            // The selection is persisted as JSON before the track is rebuilt.
            MMKV.defaultMMKV().encode("cartoonBgmInfo", Gson().toJson(wrapper))
            updateBgmTrack()
        }
    }

    fun postProgress(progress: Int) {
        // This can be called from any thread, because the UI update is marshalled to the main
        // thread.
        runOnUiThread { updateProgress(progress) }
    }

    /**
     * 合并选中的图片
     * @param direction Int 0 与前一张合并，其他与后一张合并
     */
    fun mergeSelectedClip(direction: Int) {
        if (imgAdapter.findSelectedClip() != null) {
            if (direction == 0) {
                // 与前一张合并
                val list = ArrayList<com.syvavan.clip.module.bean.CartoonImgClip>()
                list.addAll(imgAdapter.clipList)
                imgAdapter.refreshSelection()
                val selected = imgAdapter.selectedIndex
                // selectedIndex is an adapter position, so selected - 1 is the clip's list index.
                val current = selected - 1
                val previous = selected - 2
                val clip = list[current]
                // The merged clip takes the earlier start and both durations. For example, clips
                // (start 0, 2000) and (start 2000, 3000) merge into (start 0, 5000).
                clip.start = list[previous].start
                val duration = clip.duration
                clip.duration = list[previous].duration + duration
                list[current] = clip
                list.removeAt(previous)
                imgAdapter.clipList.clear()
                imgAdapter.clipList.addAll(list)
                imgAdapter.notifyDataSetChanged()
                onTimelineRefresh()
                refreshPreview(true)
                imgAdapter.refreshSelection()
                // Listeners are detached so the programmatic scrollToPosition/scrollBy below do
                // not feed back into timeline sync. Both array slots must be non-null when they
                // are re-added.
                mBinding.rvStrtimeline.clearOnScrollListeners()
                mBinding.rvImgtimeline.clearOnScrollListeners()
                mBinding.rvImgtimeline.scrollToPosition(0)
                mBinding.rvImgtimeline.scrollBy(lastScrollX, 0)
                mBinding.rvStrtimeline.addOnScrollListener(scrollListeners[0]!!)
                mBinding.rvImgtimeline.addOnScrollListener(scrollListeners[1]!!)
            } else {
                // 与后一张合并
                val list = ArrayList<com.syvavan.clip.module.bean.CartoonImgClip>()
                list.addAll(imgAdapter.clipList)
                imgAdapter.refreshSelection()
                val selected = imgAdapter.selectedIndex
                val current = selected - 1
                // The merged clip keeps its start and takes the next clip's end, and the next clip
                // is dropped.
                list[current].end = list[selected].end
                val clip = list[current]
                val duration = list[selected].duration
                clip.duration = list[current].duration + duration
                list.removeAt(selected)
                imgAdapter.clipList.clear()
                imgAdapter.clipList.addAll(list)
                imgAdapter.notifyDataSetChanged()
                onTimelineRefresh()
                refreshPreview(true)
            }
        } else {
            ToastUtil.show("请选中需要合并的图片")
        }
    }
}
