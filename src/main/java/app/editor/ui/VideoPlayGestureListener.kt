/*
 * Turns gestures on the video view into changes to a VideoBlurController's blur region. Taps
 * outside the DrawRect schedule the controller's refresh task. Pinch and move cancel that task,
 * reshape the region and save the config. End and cancel hide the controller and notify its
 * listener.
 */
package app.editor.ui

import android.graphics.PointF
import app.ui.GestureListener
import com.syvavan.clip.module.view.DrawRect
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil

/**
 * 模糊操作类
 */
internal class VideoPlayGestureListener(
    private val videoPlayUI: VideoBlurController
) : GestureListener {

    override fun onPointDown(point: PointF?) {
        val x = point!!.x.toInt()
        val y = point.y.toInt()
        // Inside the rectangle, or while it is being dragged, a tap only logs. Elsewhere, and only
        // while enabled is false, the refresh runs 200 ms later unless a pinch or move cancels it
        // first.
        if (DrawRect.isPointInRect(
                videoPlayUI.drawRect.getDrawRect(),
                x,
                y
            ) || videoPlayUI.drawRect.isDragging
        ) {
            LogUtil.i("VideoPlayUI", "curPointIsInnerDrawRect")
        } else {
            if (!videoPlayUI.enabled) {
                Global.getMainThreadHandler().postDelayed(videoPlayUI.refreshTask, 200L)
            }
        }
    }

    override fun onStart() {
        videoPlayUI.enabled = false
    }

    override fun onFling(e1: Float, e2: Float, point: PointF?) {}
    override fun onPinch(firstPoint: PointF?, secondPoint: PointF?) {
        Global.getMainThreadHandler()
            .removeCallbacks(videoPlayUI.refreshTask)
        val tap: PointF = videoPlayUI.liveWindow.mapViewToCanonical(firstPoint)
        val end: PointF = videoPlayUI.liveWindow.mapViewToCanonical(secondPoint)
        val target = PointF(end.x - tap.x, end.y - tap.y)
        videoPlayUI.enabled = true
        val rectPoint = videoPlayUI.drawRect.getDrawRect()
        // The sign of the move depends on whether the rectangle is inside the live window. For
        // example, a first point of (100, 200) and a second of (300, 250) move the region by (200,
        // -50) inside and by (-200, 50) outside.
        if (!videoPlayUI.isInsideLiveWindow(rectPoint)) {
            //向左边滑动：secondPoint.X-> 0，
            videoPlayUI.moveRegion(
                firstPoint!!.x - secondPoint!!.x,
                secondPoint.y - firstPoint.y,
                videoPlayUI.drawRect.getDrawRect()
            )
        } else {
            //向右边滑动：secondPoint.X-> 1080，
            videoPlayUI.moveRegion(
                secondPoint!!.x - firstPoint!!.x, firstPoint.y - secondPoint.y,
                videoPlayUI.drawRect.getDrawRect()
            )
        }
        videoPlayUI.saveConfig()
    }

    override fun onLongPress() {}

    override fun onDoubleTap() {}

    override fun onMove(x: Float, y: Float, point: PointF?) {
        Global.getMainThreadHandler()
            .removeCallbacks(videoPlayUI.refreshTask)
        val rect = videoPlayUI.drawRect.getDrawRect()
        // A null point or rectangle throws here. The resized region is normalized and pushed
        // straight to blurFx, so the effect follows each move.
        videoPlayUI.resizeRegion(x, y, point!!, rect!!)
        val region = videoPlayUI.getNormalizedRegion()
        videoPlayUI.blurFx!!.setRegion(region)
        videoPlayUI.saveConfig()
    }

    override fun onEnd() {
        LogUtil.i("VideoPlayUI", "删除模糊")
        videoPlayUI.hide()
        videoPlayUI.listener?.onBegin()
    }

    override fun onCancel() {
        videoPlayUI.listener?.onUpdate()
        videoPlayUI.hide()
    }
}
