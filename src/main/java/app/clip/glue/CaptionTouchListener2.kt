/*
 * Turns touch gestures on the video preview into edits of the activity's selected timeline
 * caption. A tap picks a caption and switches subtitleUI between subtitle and title editing. A
 * scale gesture resizes the caption, and point deltas drag it. The lift handler commits its offset
 * and position, and onCancel deletes it. All handlers share state held on VideoEditingAct, chiefly
 * currentCaption, subtitleUI.editState and mTimeline. Several of them re-seek the timeline to its
 * current position after changing a caption.
 */
package app.clip.glue

import android.graphics.PointF
import android.view.View
import com.syvavan.clip.module.manager.nvssteam.NvsSteamConfigRepository
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import app.editor.EditState
import app.editor.MenuAction
import app.transition.GeometryUtil
import app.ui.GestureListener
import R.Logger
import R.ToastUtil

class CaptionTouchListener2(
    private val activity: VideoEditingAct
) : GestureListener {

    /**
     * 选择/取消 字幕
     */
    override fun onPointDown(point: PointF?) {

        LogUtil.i(activity.logTag, "drawRect-onTouchDown")
        // The point must be non-null; a null point throws here before any selection logic runs.
        val x = point!!.x.toInt()
        val y = point.y.toInt()
        // A tap inside the current draw rect keeps the selection and goes straight to the cache
        // cleanup below.
        val hit = activity.isInDrawRect(x, y)

        if (!hit) {
            // 旧字幕
            val oldCaption: NvsTimelineCaption? = activity.currentCaption
            if (activity.selectCaptionAt(point)) {
                LogUtil.i(activity.logTag, "字幕被切换")
                // 展示新字幕
                val subtitleUI = activity.subtitleUI
                LogUtil.i("SubtitleUI", "changeState:${subtitleUI.editState}")
                // Positions are recorded under the edit state from before this tap, since the
                // state may change just below.
                if (subtitleUI.isEditingSubtitle()) {
                    // 记录旧字幕位置
                    subtitleUI.recordPosition(oldCaption, subtitleUI.subtitleVertices)
                }

                if (subtitleUI.isEditingTitle()) {
                    // 记录旧标题位置
                    subtitleUI.recordPosition(oldCaption, subtitleUI.titleVertices)
                }

                //  字幕状态更新
                if (!subtitleUI.isEditingSubtitle() &&
                    GeometryUtil.containsPoint(
                        point.x,
                        point.y,
                        subtitleUI.subtitleVertices
                    )
                ) {
                    // Subtitle is checked first. A tap inside subtitleVertices switches to
                    // subtitle editing unless that is already active, in which case the title
                    // check runs instead. For example, editing the title and tapping inside the
                    // subtitle polygon gives EDIT_SUBTEXT, while tapping inside neither polygon
                    // leaves the state unchanged.
                    subtitleUI.editState = EditState.EDIT_SUBTEXT
                    LogUtil.i("SubtitleUI", "当前字幕状态：${subtitleUI.editState}")
                } else {
                    // 标题状态更新
                    if (!subtitleUI.isEditingTitle() &&
                        GeometryUtil.containsPoint(
                            point.x,
                            point.y,
                            subtitleUI.titleVertices
                        )
                    ) {
                        subtitleUI.editState = EditState.EDIT_HEAD
                        LogUtil.i("SubtitleUI", "当前字幕状态：${subtitleUI.editState}")
                    } else {
                        LogUtil.i("SubtitleUI", "当前字幕状态：${subtitleUI.editState}")
                    }
                }
                // 显示编辑图标
                if (activity.subtitleUI.isEditingSubtitle()) {
                    // The bottom menu follows the resulting state; when neither subtitle nor title
                    // is being edited it is left as it was.
                    activity.bottomMenuUI.setBottomState(MenuAction.changeSubtitle)
                } else if (activity.subtitleUI.isEditingTitle()) {
                    activity.bottomMenuUI.setBottomState(MenuAction.changeTitle)
                }
            } else {
                LogUtil.i(activity.logTag, "字幕未被点击")
            }
        } else {
            LogUtil.i(activity.logTag, "字幕被点击")
        }

        // 清空额外字幕
        LogUtil.i(activity.logTag, "清除多余的字幕数据")
        // Runs on every tap, hit or not. The cached captions right after and right before the srt
        // item at currentPosition are taken out of the cache and off the timeline. For example,
        // item index 3 removes cache entries 4 then 2, while index 0, or no item found, removes
        // only entry 1.
        if (NvsSteamConfigRepository.cache.size > 0) {
            val index = activity.srtAdapter.findItemIndex(activity.currentPosition) ?: 0
            LogUtil.i(activity.logTag, "position:$index")
            activity.mTimeline.removeCaption(NvsSteamConfigRepository.cache.remove(index + 1))
            if (index - 1 >= 0) {
                activity.mTimeline.removeCaption(NvsSteamConfigRepository.cache.remove(index - 1))
            }
        }
    }

    /**
     * Resizes the selected caption by multiplying its font size by scale; rotationAngle is not
     * used, and nothing happens when no caption is selected.
     */
    override fun onFling(scale: Float, rotationAngle: Float, point: PointF?) {

        LogUtil.i(activity.logTag, "onScaleAndRotate:$scale")

        val data = activity.currentCaption

        // 相对timeline的点
        val timeLinePointF = activity.mBinding.liveWindow.mapViewToCanonical(point)
        // 字幕编辑，没有选中字幕时不处理
        data?.apply {

            // The product must stay within 30..130 inclusive or this step is ignored: 50 × 1.2 =
            // 60 is applied, while 120 × 1.2 = 144 leaves the size at 120.
            var temp = fontSize * scale
            LogUtil.i(activity.logTag, "newSize:$temp")

            if (temp < 30 || temp > 130) {
                // Non-local return out of onFling, since apply is inline.
                return
            }

            fontSize = temp

            if (activity.subtitleUI.isEditingTitle()) {
                // The title size is saved truncated to Int (60.7 saves 60), while the caption
                // keeps the float size.
                activity.mViewModel.saveTitleFontSize(activity.currentCaption!!.fontSize.toInt())
                activity.subtitleUI.updateCaption(activity.currentCaption)
                activity.seekTimeline(
                    activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline)
                )
            } else if (activity.subtitleUI.isEditingSubtitle()) {

                // 调整字幕大小后回调数据
                val config = activity.mViewModel.saveSrtConfigFontSize(
                    activity.currentCaption!!.fontSize.toInt(),
                    activity.canvasHeight.toFloat()
                )

                // The subtitle path saves the size together with canvasHeight and applies the
                // returned config instead of seeking.
                activity.applySrtConfig(config, true)

            }
        } ?: return
    }

    override fun onMove(distanceX: Float, distanceY: Float, point: PointF?) {

    }

    /**
     * Commits the drag when the finger lifts, going by the log. For whichever caption type is
     * being edited, it copies tempClips into scaleFactor and remembers currentCaption as the
     * sticker or title caption. It then shifts that caption by computeOffset when an offset comes
     * back, and records the final position.
     */
    override fun onStart() {
        LogUtil.i(activity.logTag, "手指离开字幕:${activity.subtitleUI.editState}")

        if (activity.subtitleUI.isEditingSubtitle()) {

            activity.subtitleUI.subtitleProps?.scaleFactor = activity.tempClips

            activity.stickerCaption = activity.currentCaption

            // 偏移量
            val offset: PointF? = activity.subtitleUI.computeOffset()
            offset?.apply {
                activity.subtitleUI.subtitleCaption?.translateCaption(this)
                activity.subtitleUI.updateCaption(activity.subtitleUI.subtitleCaption)
                activity.seekTimeline(
                    activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline)
                )
            }

            // Recorded after the offset is applied, so the saved position includes it.
            activity.subtitleUI.recordSubtitlePosition(activity.stickerCaption)
        }

        if (activity.subtitleUI.isEditingTitle()) {

            activity.subtitleUI.titleProps?.scaleFactor = activity.tempClips

            activity.titleCaption = activity.currentCaption

            // 偏移量
            val offset: PointF? = activity.subtitleUI.computeOffset()
            offset?.apply {
                activity.subtitleUI.titleCaption?.translateCaption(this)
                activity.subtitleUI.updateCaption(activity.subtitleUI.titleCaption)
                activity.seekTimeline(
                    activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline)
                )
            }

            activity.subtitleUI.recordTitlePosition(activity.titleCaption)
        }

        // 展示下面的菜单项目
        Global.getMainThreadHandler().postDelayed({
            showBottomMenuIfIdle(activity)
        }, 60)

    }

    override fun onPinch(prePointF: PointF, nowPointF: PointF) {
        // Any running playback is stopped before the caption is moved.
        if (activity.mStreamingContext.streamingEngineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            activity.mStreamingContext.stop()
        }
        val first =
            activity.mBinding.liveWindow.mapViewToCanonical(prePointF)
        val second =
            activity.mBinding.liveWindow.mapViewToCanonical(nowPointF)
        // The shift is the delta between the two points in canonical timeline coordinates, applied
        // on each call: (100,100) to (110,95) moves the caption by (10,-5).
        val nowPointF1 = PointF(second.x - first.x, second.y - first.y)

        Logger.debug("Touch=timeLinePointF:$nowPointF1")
        val data = activity.currentCaption

        data?.apply {

            translateCaption(nowPointF1)

            activity.subtitleUI.updateCaption(activity.currentCaption)

            activity.seekTimeline(
                activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline)
            )

            Logger.debug("Touch=anchorPoint:${activity.currentCaption?.anchorPoint}")
        }
    }


    /**
     * Cancels the pending closeEditTask, then opens the editor matching the current state: the
     * subtitle editor, the title style popup, or nothing otherwise.
     */
    override fun onEnd() {
        LogUtil.i(activity.logTag, "onDel")

        // 移除屏幕文案显示
        Global.getMainThreadHandler().removeCallbacks(activity.subtitleUI.closeEditTask)

        if (activity.subtitleUI.isEditingSubtitle()) {
            activity.showSubtitleEditor()
        }
        if (activity.subtitleUI.isEditingTitle()) {
            activity.showTitleStylePopup()
        }
    }

    override fun onCancel() {
        LogUtil.i(activity.logTag, "drawRect-onOrientationChange")
        // Deletes the selected caption; it returns early when there is no selection or no caption
        // list.
        val caption = activity.currentCaption ?: return
        if (activity.captionDataList == null) {
            return
        }
        // 移除原来的段落列表中的
        val t = caption.zValue.toInt()
        val size = activity.captionDataList?.size ?: 0
        var index = -1

        for (i in 0 until size) {
            if (t == activity.captionDataList!![i].zValue) {
                index = i
                break
            }
        }
        // 更新列表
        if (index >= 0) {
            activity.captionDataList!!.removeAt(index)
        }
        // The caption leaves the timeline even when no list entry matched.
        activity.mTimeline.removeCaption(activity.currentCaption)

        // Cleared before updateSubtitleVisibility and the seek, which then run with no caption
        // selected.
        activity.currentCaption = null
        activity.updateSubtitleVisibility()

        val currentPos: Long =
            activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline)
        activity.seekTimeline(currentPos)
    }

    /**
     * Only shows a toast; no caption is copied or changed here.
     */
    override fun onLongPress() {
        LogUtil.i(activity.logTag, "drawRect-onAlignClick")
        ToastUtil.showToast("复制", activity)
    }

    /**
     * Only hides the outline; the selection and edit state stay as they are.
     */
    override fun onDoubleTap() {
        // 移除边框
        activity.setDrawRectVisibility(View.GONE)
    }

    companion object {
        /**
         * Used by the delayed lift task; it resets the bottom menu only when editState is IDLE.
         */
        private fun showBottomMenuIfIdle(activity: VideoEditingAct) {
            with(activity) {
                if (subtitleUI.editState == EditState.IDLE) {
                    bottomMenuUI.setBottomState(MenuAction.BottomMenu)
                }
            }
        }
    }
}
