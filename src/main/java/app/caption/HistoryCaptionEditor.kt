/*
 * Extends the blur controller so that hiding or saving also records a history entry in the view
 * model, which carries the controller's current blurConfig. The parent does its own work first;
 * the history entry is added after it.
 */
package app.caption

import androidx.lifecycle.LifecycleOwner
import app.editor.ui.VideoBlurController
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.view.FyLiveWindow

/**
 * 用于历史记录的字幕模糊控制器 - 保存操作
 */
class HistoryCaptionEditor(
    drawRect: DrawRect,
    liveWindow: FyLiveWindow,
    nsvSteamViewModel: NvsSteamSecondRationViewModel,
    lifecycleOwner: LifecycleOwner,
    val viewModel: VideoSecondRationViewModel,
): VideoBlurController(drawRect, liveWindow, nsvSteamViewModel, lifecycleOwner) {
    override fun hide(animated: Boolean, requestRedraw: Boolean, refreshContent: Boolean) {
        // Every hide adds an entry, whatever the animated, redraw and refresh flags are.
        super.hide(animated, requestRedraw, refreshContent)
        viewModel.apply {
            addHistory(blurConfig = this@HistoryCaptionEditor.blurConfig)
        }
    }
    /**
     * Saving also records an entry, but with isAdd = false, unlike hide, which uses addHistory's
     * default.
     */
    override fun saveConfig() {
        // The parent saves first, then the entry is recorded with the current blurConfig.
        super.saveConfig()
        viewModel.apply {
            addHistory(blurConfig = this@HistoryCaptionEditor.blurConfig, isAdd = false)
        }
    }
}
