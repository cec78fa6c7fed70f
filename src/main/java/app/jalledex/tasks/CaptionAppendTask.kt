/*
 * Appends captions to the view model, then in appendCaption's completion block either appends a
 * title or prepares the timeline. The title branch reads a per-work SrtConfig from MMKV and falls
 * back to SrtConfig.titleDefault(). It calls prepare() only after the title is appended, so both
 * branches end with NvsSteamManager.prepare().
 */
package app.jalledex.tasks

import app.clip.glue.StringUtils
import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.cynevel.lib.utils.LogUtil

class CaptionAppendTask(private val viewModel: NvsSteamSecondRationViewModel,
                        private val captions: MutableList<CartoonTimelineItem>,
                        private val text: String?) {
    suspend fun run() {
        try {
            LogUtil.i(viewModel.TAG, "添加字幕")
            viewModel.appendCaption(captions) {
                applyTitleOrPrepare(text, viewModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private companion object {
        fun applyTitleOrPrepare(text: String?, viewModel: NvsSteamSecondRationViewModel) {
            // Null or empty text skips the title and prepares the timeline at once.
            if (text != null && text.isNotEmpty()) {
                // A null localId is passed as 0L, so every work without a localId reads the same
                // key.
                val key = StringUtils.concat("cartoonTitleConfig_", viewModel.localId ?: 0L, "key")
                val json = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", key)
                val config = if (json != null) {
                    GsonUtil.fromJson(json, SrtConfig::class.java)
                } else {
                    null
                }
                val finalConfig = config ?: SrtConfig.titleDefault()
                viewModel.appendTitle(text, finalConfig, null, false) {
                    NvsSteamManager.getInstance().prepare()
                }
            } else {
                NvsSteamManager.getInstance().prepare()
            }
        }
    }
}
