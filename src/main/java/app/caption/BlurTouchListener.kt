/*
 * Turns gestures on the blur box into edits for BlurController. A pointer-down outside the box,
 * before any move, schedules the controller's hideTask 200 ms later. Moves and pinches cancel that
 * task, reshape or shift the box, update the config, refresh the preview and record history. A
 * double tap hides the box. onEnd removes the effect when editing and then always hides.
 */
package app.caption

import android.graphics.PointF
import app.model2.EditState
import app.ui.GestureListener
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.view.DrawRect
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil

/**
 * Installed by bindTouchListener each time showBlur runs.
 */
class BlurTouchListener(private val controller: BlurController) : GestureListener {

    override fun onStart() {
        controller.moving = false
    }

    override fun onPointDown(point: PointF?) {
        LogUtil.i("VideoPlayUI", "onTouchDown")
        // Acts only while editing (state 10). After this check the point must be non-null.
        if (controller.state != 10) {
            return
        }
        // Truncated to whole pixels for DrawRect.isPointInRect.
        val x = point!!.x.toInt()
        val y = point.y.toInt()
        // Touches on the box, or while it is being dragged, are left to the box and
        // never schedule a hide.
        if (DrawRect.isPointInRect(controller.drawRect.getDrawRect(), x, y) || controller.drawRect.isDragging) {
            LogUtil.i("VideoPlayUI", "curPointIsInnerDrawRect")
            return
        }
        // A move earlier in the same gesture sets moving, so a tap that follows a drag does not
        // close the box.
        if (!controller.moving) {
            // a tap outside the blur box hides it shortly afterwards
            Global.getMainThreadHandler().postDelayed(controller.hideTask, 200L)
        }
    }

    override fun onFling(xVelocity: Float, yVelocity: Float, point: PointF?) {

    }

    /**
     * Returns early before showBlur has created an effect, or after hide has cleared it. The point
     * must be non-null.
     */
    override fun onMove(dx: Float, dy: Float, point: PointF?) {
        if (controller.blurFx == null) return
        Global.getMainThreadHandler().removeCallbacks(controller.hideTask)
        controller.moving = true
        val region = controller.drawRect.getDrawRect()
        controller.resizeRegion(dx, dy, point!!, region)

        // The new normalized region goes to the live effect before the preview refresh, so the
        // preview shows the reshaped area.
        val fxData = controller.getNormalizedRegion()
        controller.blurFx!!.setRegion(fxData)
        EditState.instance.selectedItem
        // 保存位置大小信息
        controller.saveConfig()
        // The config's points and fxData are updated after saveConfig, then history is recorded
        // with isAdd = false, as in showBlur.
        NvsSteamManager.getInstance().preview()
        controller.blurConfig2!!.point = controller.drawRect.getDrawRect()
        controller.blurConfig2!!.fxData = fxData
        controller.viewModel2.addHistory(videoWipeOffConfig = controller.blurConfig2, isAdd = false)
    }

    override fun onDoubleTap(){
        // Only acts while editing. Because hide sets state to -1, a second double tap does
        // nothing.
        if (controller.state == 10) {
            controller.hide()
        }
    }

    /**
     * listener.onBegin always fires first. Only while editing is the effect removed and the config
     * closed, which stops matches from reopening it. hide runs in every case and goes to the
     * parent's hide when not editing.
     */
    override fun onEnd(){
        LogUtil.i("VideoPlayUI", "删除模糊")

        controller.listener?.onBegin()
        if (controller.state == 10) {
            NvsSteamManager.getInstance().removeWipeOffCaption()
            controller.blurConfig2!!.isOpen = false
            NvsSteamManager.getInstance().preview()
        }
        controller.hide()
    }

    override fun onPinch(from: PointF?, to: PointF?) {
        Global.getMainThreadHandler().removeCallbacks(controller.hideTask)
        val start: PointF = controller.liveWindow.mapViewToCanonical(from)
        val end: PointF = controller.liveWindow.mapViewToCanonical(to)
        val delta = PointF(end.x - start.x, end.y - start.y)
        var newRect = controller.drawRect.getDrawRect()
        // When the box lies outside the window, it moves opposite to the finger, and there is no
        // preview or history. A finger going from (100,100) to (110,90) moves it by (-10,-10) here
        // and by (10,10) on the inside path below.
        if (!controller.isInsideLiveWindow(newRect)) {
            val dx = from!!.x - to!!.x
            val dy = to.y - from.y
            newRect = controller.drawRect.getDrawRect()
            controller.moveRegion(dx, dy, newRect)
            return
        }
        // Only the inside path sets moving and saves the new position.
        controller.moving = true
        val dx = to!!.x - from!!.x
        val dy = from.y - to.y
        newRect = controller.drawRect.getDrawRect()
        controller.moveRegion(dx, dy, newRect)
        NvsSteamManager.getInstance().preview()

        controller.blurConfig2!!.point = controller.drawRect.getDrawRect()
        controller.blurConfig2!!.fxData = controller.getNormalizedRegion()

        controller.viewModel2.addHistory(videoWipeOffConfig = controller.blurConfig2, isAdd = false)
    }

    override fun onCancel() {
    }

    override fun onLongPress() {}
}
