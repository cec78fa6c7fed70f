/*
 * Adds a title Srt to the timeline with a scale-and-rotate placement and keeps the placement in
 * the view model's titleData in step. It then refreshes titles if asked and calls the callback.
 */
package app.jalledex.tasks

import app.video.editing.ScaleAndRotateBean
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel

class TitleAppendTask(private val scaleAndRotateBean: ScaleAndRotateBean?,
                      private val viewModel: NvsSteamSecondRationViewModel,
                      private val srt: Srt,
                      private val config: SrtConfig,
                      private val bean: SubtitleConfigBean,
                      private val refreshTitle: Boolean,
                      private val callback: (() -> Unit)?) {
    suspend fun run() {
        // 标题比例位置
        if (scaleAndRotateBean != null) {
            viewModel.titleData?.scaleAndRotateBean = scaleAndRotateBean
            NvsSteamManager.getInstance().appendTitle(srt, config, scaleAndRotateBean)
        } else {
            NvsSteamManager.getInstance().appendTitle(srt, config, bean.head)
            viewModel.titleData?.scaleAndRotateBean = bean.head
        }
        // 刷新标题
        if (refreshTitle) {
            NvsSteamManager.getInstance().refreshTitle()
        }
        callback?.invoke()

    }
}
