package app.editor.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.view.FyLiveWindow

/**
 * 视频模糊: the blur region over the preview, edited through the DrawRect. A tap on the preview
 * belongs to it when the frame is shown and the tap falls inside the frame.
 */
open class VideoBlurController(
    val drawRect: DrawRect,
    val liveWindow: FyLiveWindow,
    protected val nsvSteamViewModel: NvsSteamViewModel,
    protected val lifecycleOwner: LifecycleOwner
) : CoordinateMatcher {

    override fun matches(x: Float, y: Float): Boolean =
        drawRect.visibility == View.VISIBLE && DrawRect.isPointInRect(drawRect.getDrawRect(), x.toInt(), y.toInt())
}
