/*
 * Rebuilds every caption from the given list against the view model's captionData, logs the time
 * taken in milliseconds, then calls the optional callback.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.cynevel.lib.utils.LogUtil
import com.syvavan.clip.module.bean.CartoonTimelineItem

class CaptionRefreshTask(private val viewModel: NvsSteamSecondRationViewModel,
                         private val captions: MutableList<CartoonTimelineItem>,
                         private val callback: (() -> Unit)?) {
    suspend fun run() {
        val currentTimeMillis = System.currentTimeMillis()
        // captionData must already be set; otherwise !! throws and the callback never runs.
        viewModel.updateAllCaption(captions, viewModel.captionData!!, false)
        LogUtil.i(viewModel.TAG, "字幕添加耗时：" + (System.currentTimeMillis() - currentTimeMillis))
        callback?.invoke()
    }
}
