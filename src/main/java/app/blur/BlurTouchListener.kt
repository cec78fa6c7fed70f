/*
 * Turns gestures on the drawRect into edits of BlurOverlayUI's selected blur region. A touch
 * outside the frame hides it, unless a drag or move is under way: after a 200 ms delay when state
 * is 10, at once otherwise. Moves resize the frame, pinches translate it, onEnd adds a new region
 * and onCancel deletes the selected one. After each edit, the selected config's point and fxData
 * are refreshed, so a later showBlur(config) restores the same frame.
 */
package app.blur

import android.graphics.PointF
import android.view.View
import app.model2.EditState
import app.ui.GestureListener
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.view.DrawRect
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.ToastUtils

class BlurTouchListener(private val ui: BlurOverlayUI) : GestureListener {

    override fun onPointDown(point: PointF) {
        LogUtil.i("VideoPlayUI", "onTouchDown")
        // The delayed hideTask is cancelled by onMove and onPinch, so a tap that turns into a drag
        // does not hide the frame.
        if (ui.state == 10) {
            if (!DrawRect.isPointInRect(
                    ui.drawRect.getDrawRect(),
                    point.x.toInt(),
                    point.y.toInt()
                ) && !ui.drawRect.isDragging
            ) {
                if (!ui.moving) {
                    Global.getMainThreadHandler().postDelayed(ui.hideTask, 200)
                }
                return
            }
            LogUtil.i("VideoPlayUI", "curPointIsInnerDrawRect")
        } else {
            // Outside state 10, the frame is hidden at once rather than through hideTask.
            if (!DrawRect.isPointInRect(
                    ui.drawRect.getDrawRect(),
                    point.x.toInt(),
                    point.y.toInt()
                ) && !ui.drawRect.isDragging
            ) {
                if (!ui.moving) {
                    ui.drawRect.visibility = View.GONE
                }
                return
            }
            LogUtil.i("VideoPlayUI", "curPointIsInnerDrawRect")
        }
    }

    override fun onDoubleTap() {
        LogUtil.i("VideoPlayUI", "onBeyondDrawRectClick")
        if (ui.state == 10) {
            ui.hide()
        } else {
            ui.drawRect.visibility = View.GONE
        }
    }

    /**
     * Clears the flag so that the next outside tap can hide the frame again.
     */
    override fun onStart() {
        ui.moving = false
    }

    override fun onMove(distanceX: Float, distanceY: Float, curPoint: PointF?) {
        // Without an effect there is no region to update, so the move is ignored.
        if (ui.blurFx == null) return
        Global.getMainThreadHandler().removeCallbacks(ui.hideTask)
        ui.moving = true
        val rect = ui.drawRect.getDrawRect()

        // curPoint must be non-null here.
        ui.resizeRegion(distanceX, distanceY, curPoint!!, rect)

        // Normalized after the resize, so the effect gets the new frame.
        val region = ui.getNormalizedRegion()
        ui.blurFx!!.setRegion(region)

        val blurParams = EditState.getInstance().selectedItem
        ui.blurConfig
        NvsSteamManager.getInstance().preview()
        // Saved so that reselecting this config later restores the edited frame.
        ui.selectedConfig?.let {
            it.point = ui.drawRect.getDrawRect()
            it.fxData = region
        }
    }

    override fun onPinch(startCenter: PointF?, endCenter: PointF?) {
        Global.getMainThreadHandler().removeCallbacks(ui.hideTask)
        val startCanonical = ui.liveWindow.mapViewToCanonical(startCenter)
        val endCanonical = ui.liveWindow.mapViewToCanonical(endCenter)
        val delta = PointF(endCanonical.x - startCanonical.x, endCanonical.y - startCanonical.y)
        val realPoint: List<PointF> = ui.drawRect.getDrawRect()
        // When the frame is outside the live window, it is moved with the deltas' terms taken in
        // the other order, and nothing is previewed or saved.
        if (!ui.isInsideLiveWindow(realPoint)) {
            ui.moveRegion(startCenter!!.x - endCenter!!.x, endCenter.y - startCenter.y, ui.drawRect.getDrawRect())
            return
        }

        ui.moving = true
        ui.moveRegion(endCenter!!.x - startCenter!!.x, startCenter.y - endCenter.y, ui.drawRect.getDrawRect())
        NvsSteamManager.getInstance().preview()
        ui.selectedConfig?.point = ui.drawRect.getDrawRect()
        ui.selectedConfig?.fxData = ui.getNormalizedRegion()
    }

    override fun onLongPress() {
        LogUtil.i("VideoPlayUI", "删除模糊")
    }

    override fun onCancel() {
        LogUtil.i("VideoPlayUI", "onOrientationChange")
        LogUtil.i("VideoPlayUI", "删除模糊")
        // Removes the selected config from the list and its effect from the timeline, then clears
        // the selection; does nothing when no config is selected.
        ui.selectedConfig?.let {
            ui.blurConfigs.remove(it)
            ui.selectedConfig = null
            val nvsSteamManager = NvsSteamManager.getInstance()
            nvsSteamManager.removeWipeOffCaption(it.nvsTimelineVideoFx)
            nvsSteamManager.preview()
        }
    }

    override fun onFling(scale: Float, rotation: Float, touchPoint: PointF?) {
        LogUtil.i("VideoPlayUI", "onScaleAndRotate")
    }

    override fun onEnd() {
        LogUtil.i("VideoPlayUI", "添加模糊")

        val config = VideoBlurConfig(false, 3)

        // With four configs already present, only a toast is shown and nothing is added.
        if (ui.blurConfigs.size >= 4) {
            ToastUtils.showShortToast("无法添加更多")
            return
        } else {
            ui.blurConfigs.add(config)
        }
        // Place the new region offset from the currently selected one
        ui.selectedConfig?.let { selected ->
            config.point = selected.point?.map {
                PointF(it.x + 100f, it.y - 100f)
            }
        }
        // Makes the new config the selection and creates its effect.
        ui.showBlur(config)
    }

}
