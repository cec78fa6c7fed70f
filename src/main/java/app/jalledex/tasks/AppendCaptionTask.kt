/*
 * Appends the caption list through the view model and hands it a callback that adds a title built
 * from captionText. The title uses a saved style keyed by the view model's localId and falls back
 * to the default title style when none is stored. Exceptions thrown by appendCaption itself are
 * printed and not rethrown.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.cynevel.lib.utils.LogUtil

/**
 * 添加字幕任务
 */
internal class AppendCaptionTask(
    private val viewModel: NvsSteamSecondRationViewModel,
    private val captionList: MutableList<CartoonTimelineItem>,
    private val captionText: String?,
) {

    suspend fun run() {
        try {
            LogUtil.i(viewModel.TAG, "添加字幕")
            // 字幕添加完成后再追加标题
            val onCaptionDone = { appendTitle(captionText, viewModel) }
            viewModel.appendCaption(captionList, onCaptionDone)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun appendTitle(title: String?, viewModel: NvsSteamSecondRationViewModel) {
            // A null or empty title adds nothing.
            if (title != null && title.isNotEmpty()) {

                // A null localId gives the key suffix 0, as in "cartoonTitleConfig_0", so every
                // draft without an id shares one saved style.
                val titleConfigKey = "cartoonTitleConfig_${viewModel.localId ?: 0L}"
                val config = MmkvStore.readMmkvString(
                    SrtConfig::class.java,
                    "clazz",
                    titleConfigKey,
                )
                val srtConfig = config?.let { GsonUtil.fromJson(it, SrtConfig::class.java) }

                viewModel.appendTitle(
                    title,
                    srtConfig ?: SrtConfig.titleDefault(),
                    null,
                    false,
                    { },
                )
            }
        }
    }

}
