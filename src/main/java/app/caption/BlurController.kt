/*
 * Shows a movable blur box over the preview window and keeps a blur effect, a config object and
 * the edit history in step with it. showBlur opens the box, either at the saved points or at a
 * default frame, and creates the effect from the box's normalized region. hide closes the box, or
 * defers to the parent when the box is not being edited. matches reopens editing when a tap lands
 * inside the saved box. Gestures go to BlurTouchListener, which reads and writes state, moving,
 * hideTask and blurConfig2 here, so showBlur has to run before drags can change the effect.
 */
package app.caption

import android.graphics.PointF
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.editor.ui.VideoBlurController
import app.transition.GeometryUtil
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.view.FyLiveWindow
import com.cynevel.lib.utils.LogUtil

/**
 * Parent VideoBlurController supplies drawRect, liveWindow, blurFx, windowPoints and the region
 * helpers; this subclass adds its own config and the view model that records history.
 */
open class BlurController(drawRect: DrawRect, liveWindow: FyLiveWindow, nvsSteamSecondRationViewModel: NvsSteamSecondRationViewModel, lifecycleOwner: LifecycleOwner, viewModel: VideoSecondRationViewModel) : VideoBlurController(drawRect,liveWindow,nvsSteamSecondRationViewModel,lifecycleOwner){
    // 10 while the blur region is being edited, -1 once it has been hidden
    @JvmField
    var state = 0
    /**
     * Set by the touch listener once a drag or pinch changes the box. While it is true, a
     * pointer-down does not post the delayed hide; onStart resets it for each gesture.
     */
    @JvmField
    var moving = false

    val viewModel2: VideoSecondRationViewModel = viewModel

    /**
     * Created up front so showBlur and the listener can dereference it with !!. It holds the open
     * flag, the box points in view pixels, the normalized fx data and the effect handle, and it is
     * passed to the history on each change.
     */
    var blurConfig2: VideoBlurConfig? = VideoBlurConfig(false, 3);

    override fun bindTouchListener() {
        drawRect.setOnTouchListener(BlurTouchListener(this))
    }

    open fun showBlur(): VideoBlurConfig? {
        state = 10
        drawRect.visibility = View.VISIBLE
        bindTouchListener()
        val vw = liveWindow.width
        val vh = liveWindow.height

        LogUtil.e("VideoPlayUI", "Four angular coordinates of the liveWindow:  0  $vw  0  $vh")


        val left = 0f
        val top = 0f
        val right = vw.toFloat()
        val bottom = vh.toFloat()

        // Window corners in the same order as the box points: top-left, bottom-left, bottom-right,
        // top-right.
        windowPoints = ArrayList()
        windowPoints?.add(PointF(left, top)) // 左上角
        windowPoints?.add(PointF(left, bottom)) // 左下角
        windowPoints?.add(PointF(right, bottom)) // 右下角
        windowPoints?.add(PointF(right, top)) // 右上角

        // Marked open before the effect exists, so matches accepts taps on this box after it has
        // been hidden.
        blurConfig2!!.isOpen = true
        // Saved points bring back the previous box. Otherwise the default frame spans the middle
        // half: a 1080x1920 window gives corners from (270,480) to (810,1440).
        when {
            blurConfig2!!.point != null && !blurConfig2!!.point!!.isEmpty() -> {
                drawRect.setDrawRect(blurConfig2!!.point!!)
                drawRect.mode = 5
                drawRect.invalidate()
            }
            else -> {
                // A default frame of the middle half of the preview.
                drawRect.setDrawRect(listOf(PointF(right / 4, bottom / 4), PointF(right / 4, 3 * bottom / 4), PointF(3 * right / 4, 3 * bottom / 4), PointF(3 * right / 4, bottom / 4)))
            }
        }
        // The box must be placed before the region is read. blurFx must also be set before any
        // onMove, which returns early while it is null.
        val data = getNormalizedRegion()
        blurConfig2!!.fxData = data
        blurFx = NvsSteamManager.getInstance().addWipeOffCaption(data, 80)
        blurConfig2!!.nvsTimelineVideoFx = blurFx
        if (blurFx!!.region != null) {
            syncRegionFromFx(blurFx!!)
        }
        NvsSteamManager.getInstance().preview()
        // The points are read back after the optional sync, so the config and history store what
        // the box now shows.
        blurConfig2!!.point = drawRect.getDrawRect()
        viewModel2.addHistory(videoWipeOffConfig = blurConfig2, isAdd = false)
        return blurConfig2
    }

    /**
     * While editing, this drops only the effect reference and does not remove the effect itself;
     * removal happens in the listener's onEnd. State -1 makes later taps and double taps skip the
     * editing paths.
     */
    final override fun hide( animated: Boolean, fadeText: Boolean, restoreWatermark: Boolean) {
        if (state == 10) {
            blurFx = null
            drawRect.visibility = View.GONE
            state = -1
            viewModel2.addHistory(videoWipeOffConfig = blurConfig2)
        } else {
            super.hide(animated, fadeText,restoreWatermark,)
        }
    }

    /**
     * A single shared instance, so the listener can postDelayed it and later cancel it with
     * removeCallbacks on the same object.
     */
    val hideTask = Hide_Blur@ Runnable { hideBlurNow(this@BlurController) }

    companion object {
        private fun hideBlurNow(controller: BlurController) {
            // Runs hide with the default arguments declared on the overridden method.
            controller.hide()
        }
    }

    /**
     * Returns true only for an open config that has points and contains (x, y). In that case
     * showBlur runs again, which creates a new effect and adds a history entry. A closed config,
     * null points or a miss all return false.
     */
    override fun matches(x: Float, y: Float): Boolean {
        val data = blurConfig2
        if (data != null && data.isOpen) {
            val point = if(data != null) data.point else null
            val p = if(point != null) data.point else null

            if (p == null) {
                return false
            } else if (GeometryUtil.containsPoint(x, y, data.point)) {
                showBlur()
                return true
            }
        }

        return false

    }
}
