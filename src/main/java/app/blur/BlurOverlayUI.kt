/*
 * Keeps a list of blur regions, each a VideoBlurConfig, on top of the base BlurController's own
 * region, and picks one when a touch lands inside its polygon. showBlur(config) lays out drawRect
 * from the config's stored points or a default frame, stores the normalized region in the config,
 * and creates the config's timeline effect only on first show. strength and offset are shared with
 * the seek bar listeners, which set them and push them to every existing effect. Gestures on
 * drawRect go to BlurTouchListener, which edits selectedConfig.
 */
package app.blur

import app.caption.BlurController
import androidx.lifecycle.LifecycleOwner
import android.graphics.PointF
import android.view.View
import app.transition.GeometryUtil
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingViewModelV2
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.view.FyLiveWindow
import com.cynevel.lib.utils.LogUtil

class BlurOverlayUI(
    drawRect: DrawRect,
    liveWindow: FyLiveWindow,
    nvsSteamSecondRationViewModel: NvsSteamSecondRationViewModel,
    lifecycleOwner: LifecycleOwner,
    viewModel: VideoEditingViewModelV2,
    ) : BlurController(drawRect, liveWindow, nvsSteamSecondRationViewModel, lifecycleOwner, viewModel) {

    /**
     * Kept in insertion order, so when regions overlap, matches selects the earliest one;
     * BlurTouchListener.onEnd caps the list at four.
     */
    val blurConfigs: ArrayList<VideoBlurConfig> = ArrayList()
    /**
     * The config that move, pinch and cancel gestures edit; null until a config is shown and again
     * after onCancel removes it.
     */
    var selectedConfig: VideoBlurConfig? = null

    /**
     * Percent values from the seek bars; they are read here only when a config's effect is first
     * created.
     */
    var strength: Int = 80
    var offset: Int = 0

    /**
     * Defers to the base class only when no config polygon contains (x, y).
     */
    override fun matches(x: Float, y: Float): Boolean {
        val blurController = blurConfigs.firstOrNull {
            GeometryUtil.containsPoint(x, y, it.point)
        }
        if (blurController != null) {
            showBlur(blurController)
            return true
        }
        return super.matches(x, y)
    }


    fun showBlur(config: VideoBlurConfig) {
        LogUtil.i("VideoPlayUI", " 显示选中的模糊：${config}")

        selectedConfig = config
        drawRect.visibility = View.VISIBLE
        config.isOpen = true
        // A null or empty point list both fall back to the default frame.
        if (config.point != null) {
            if (config.point!!.isNotEmpty()) {
                drawRect.setDrawRect(config.point!!)
                drawRect.mode = 5
                drawRect.invalidate()
            } else {
                initRect()
            }
        } else {
            initRect()
        }
        // Read after drawRect is laid out, so the stored region matches the frame just drawn.
        val region = getNormalizedRegion()
        config.fxData = region

        // Later shows of the same config reuse its effect, so strength and offset are not
        // reapplied on this path.
        if (config.nvsTimelineVideoFx == null) {
            blurFx = NvsSteamManager.getInstance().addWipeOffCaption2(
                region,
                strength,
                offset,
            )
            config.nvsTimelineVideoFx = blurFx
        }
        blurFx = config.nvsTimelineVideoFx
        // Only an effect that already holds a region is passed to syncRegionFromFx.
        if (blurFx!!.region != null) {
            LogUtil.i("VideoPlayUI", " 显示选中的模糊11：${blurFx!!.region}")
            syncRegionFromFx(blurFx!!)
        }

        NvsSteamManager.getInstance().preview()
    }

    /** A default frame of the middle half of the preview (as BlurController.showBlur). */
    private fun initRect() {
        // For an 800x400 window, w=200 and h=100, giving corners (200,100), (200,300), (600,300),
        // (600,100): the middle half on each axis.
        val w = liveWindow.width / 4f
        val h = liveWindow.height / 4f
        drawRect.setDrawRect(listOf(PointF(w, h), PointF(w, 3 * h), PointF(3 * w, 3 * h), PointF(3 * w, h)))
    }

    override fun bindTouchListener() {
        drawRect.setOnTouchListener(BlurTouchListener(this))
    }

    /**
     * Records the base result as the selection and pushes the current offset and strength onto
     * blurConfig2's effect, if it has one.
     */
    override fun showBlur(): VideoBlurConfig? {
        val showBlur = super.showBlur()
        selectedConfig = showBlur
        blurConfig2?.nvsTimelineVideoFx?.let {
            NvsSteamManager.getInstance().run {
                updateWipeOffCaption(offset = offset, nvsTimelineVideoFx = it)
                updateWipeOffCaption(strength, nvsTimelineVideoFx = it)
            }
        }
        NvsSteamManager.getInstance().preview()
        return showBlur
    }
}
