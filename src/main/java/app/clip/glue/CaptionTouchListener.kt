/*
 * Turns gesture callbacks over the cover preview into edits of the activity's current caption.
 * onPinch translates it, onFling scales and rotates it, onCancel deletes it and picks another, and
 * onPointDown selects one. The listener reads and writes state owned by the activity, such as
 * currentCaption, captionDataList and mTimeline. After a caption changes, it highlights the
 * caption and seeks to the current timeline position so the preview redraws.
 */
package app.clip.glue

import android.graphics.PointF
import android.view.View
import app.ui.GestureListener
import R.ToastUtil
import com.syvavan.clip.module.bean.TextWaterMarkConfig
import com.syvavan.clip.module.ui.act.SettingCoverAct
import com.cynevel.lib.utils.LogUtil

/**
 * 字幕触摸交互监听器
 * 处理字幕拖拽、缩放、旋转等触摸事件
 */
class CaptionTouchListener(private val activity: SettingCoverAct) : GestureListener {

    override fun onLongPress() {
        ToastUtil.showToast("复制", activity)

    }

    override fun onDoubleTap() {
        // A double tap only hides the drag rectangle and leaves the caption unchanged.
        activity.mBinding.drawRect.visibility = View.GONE

    }

    override fun onMove(
        scale: Float,
        rotation: Float,
        scalePoint: PointF
    ) {

    }

    override fun onPinch(prePointF: PointF, nowPointF: PointF) {
        // When the engine state equals 3, streaming is stopped before the caption is moved.
        if (activity.mStreamingContext.getStreamingEngineState() == 3) {
            activity.mStreamingContext.stop()
        }
        // 将像素坐标转换为时间线坐标
        val prePointF = activity.mBinding.liveWindow.mapViewToCanonical(prePointF)
        val curPointF = activity.mBinding.liveWindow.mapViewToCanonical(nowPointF)
        // The offset is measured in canonical coordinates. For example, a previous point of (10,
        // 20) and a current point of (15, 18) give an offset of (5, -2).
        val offset = PointF(
            curPointF.x - prePointF.x,
            curPointF.y - prePointF.y
        )
        // 拖拽矩形有点超出liveWindow时不移动字幕
        val drawHelper = activity.drawHelper
        // Each corner of the drag rectangle is checked against the live window bounds, with
        // bounds[0] giving left/top and bounds[2] giving right/bottom. If any corner lies outside,
        // the method returns without moving the caption. When liveWindowPoints is null, no check
        // is made.
        val drawRect = activity.mBinding.drawRect.getDrawRect()
        val bounds = drawHelper.liveWindowPoints
        if (bounds != null) {
            val left = bounds[0].x
            val right = bounds[2].x
            val top = bounds[0].y
            val bottom = bounds[2].y
            for (point in drawRect) {
                if (point.x < left || point.x > right || point.y < top || point.y > bottom) {
                    LogUtil.e("DragDrawRectUI", "checkInLiveWindow $left       ${point.x}      $right")
                    LogUtil.e("DragDrawRectUI", "checkInLiveWindow $top       ${point.y}      $bottom")
                    // 计算偏移量的负值 表示反向偏移
                    val reverseOffset = PointF(
                        prePointF.x - curPointF.x,
                        prePointF.y - curPointF.y
                    )
                    return
                }
            }
        }
        val caption = activity.currentCaption
        if (caption != null) {
            caption.translateCaption(offset)
            activity.highlightCaption(activity.currentCaption)
            // 强制更新预览
            activity.seekTo(activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline))
        }
    }

    override fun onFling(
        scale: Float,
        rotation: Float,
        scalePoint: PointF
    ) {
        // The scale pivot is mapped into the same canonical space that onPinch uses for
        // translation.
        val scalePointG = activity.mBinding.liveWindow.mapViewToCanonical(scalePoint)
        val caption = activity.currentCaption
        if (caption != null) {
            caption.scaleCaption(scale, scalePointG)
            activity.currentCaption?.rotateCaption(rotation)
            activity.highlightCaption(activity.currentCaption)
            // 强制更新预览
            activity.seekTo(activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline))
        }

    }


    override fun onEnd() {
        // Opens the text dialog prefilled with the current caption's text, or with an empty string
        // when no caption data is found.
        val initial = activity.getCurrentCaptionData()?.text ?: ""
        val wrapper = TextWaterMarkConfig(initial)
        activity.showTextDialog(wrapper)
    }


    override fun onCancel() {
        // 从时间线移除字幕
        if (activity.currentCaption == null) return
        // The zValue, truncated to Int, is the key for the caption's entry in captionDataList. A
        // negative index leaves the list unchanged.
        val index = activity.findCaptionIndex(activity.currentCaption!!.zValue.toInt())
        if (index >= 0) activity.captionDataList!!.removeAt(index)
        activity.mTimeline!!.removeCaption(activity.currentCaption)
        activity.currentCaption = null
        // 获取当前位置 所在的字幕
        val curPos = activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline)
        val captions = activity.mTimeline!!.getCaptionsByTimelinePosition(curPos)
        val captionsSize = captions.size
        if (captionsSize > 0) {
            // The loop stops at the first index whose zValue is not below that of captions[0].
            // Index 0 always meets this, so the first caption at the position is chosen.
            var minZValueCaptionIndex = 0
            val firstCaptionZValue = captions[0].zValue
            for (i in 0 until captionsSize) {
                if (captions[i].zValue < firstCaptionZValue) continue
                minZValueCaptionIndex = i
                break
            }
            activity.currentCaption = captions[minZValueCaptionIndex]
            // A caption with category 2 and a non-zero roleInTheme is not kept as current.
            if (activity.currentCaption!!.category == 2 && activity.currentCaption!!.roleInTheme != 0) {
                activity.currentCaption = null
            }
        } else {
            activity.currentCaption = null
        }
        activity.highlightCaption(activity.currentCaption)
        activity.updateDrawRectVisibility()
        // 强制更新预览
        activity.seekTo(activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline))
    }

    override fun onStart() {
        LogUtil.i(activity.logTag, "onTouchUp")
//        检查矩形框的可见性
        if (activity.mBinding.drawRectContainer.visibility == View.VISIBLE) {
            // This runs only while the rectangle container is visible. It applies the offset
            // computed by drawHelper to the current caption.
            val offset = activity.drawHelper.computeOffset()
            val caption = activity.currentCaption
            if (caption != null) {
                caption.translateCaption(offset)
                activity.highlightCaption(activity.currentCaption)
                // 强制更新预览
                activity.seekTo(activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline))
            }
        }

    }

    override fun onPointDown(point: PointF) {
        // 检查矩形框
        if (activity.hitTestRect(activity, point.x.toInt(), point.y.toInt())) {
            return
        }
        activity.selectCaptionAt(point)
        LogUtil.i(activity.logTag, "字幕没有被选中")
    }
}
