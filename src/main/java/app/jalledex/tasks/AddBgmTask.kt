/*
 * Adds a network background track. It stops early when the wrapper has no bgm info or the track's
 * URL cannot be reached. Otherwise it reads a saved volume for the play URL and passes the info
 * and volume to BgmInfoSetter on the main thread.
 */
package app.jalledex.tasks

import androidx.lifecycle.viewModelScope
import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import R.EditorUtils
import R.UrlChecker
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.cynevel.lib.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 添加BGM任务
 */
internal class AddBgmTask(
    private val bgmWrapper: BgmInfoWrapper,
    private val viewModel: NvsSteamSecondRationViewModel,
) {

    fun run() {
        // A null bgmInfo ends the task without logging anything or touching the view model.
        val bgmInfo = bgmWrapper.bgmInfo ?: return

        // 检查网络资源是否可用
        if (!UrlChecker.isUrlReachable(bgmInfo.url)) {
            LogUtil.i(viewModel.TAG, "网络资源不可用")
            return
        }

        LogUtil.i(viewModel.TAG, "添加网络音乐")
        val playUrl = bgmWrapper.playUrl
        // The key uses the MD5 hex of the play URL, so each distinct URL keeps its own saved
        // volume.
        val key = "bgmVolume_" + EditorUtils.md5Hex(playUrl)
        val data = KeyValueReader.readString(
            key,
            "key",
            Float::class.java,
            "clazz",
            key,
        )
        // When no string is stored, or parsing gives null, the volume falls back to 0.5f.
        val favoriteVolume = data?.let { GsonUtil.fromJson(it, Float::class.java) } ?: 0.5f

        // BgmInfoSetter always runs on the main thread, whatever thread called run.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            BgmInfoSetter(bgmInfo, favoriteVolume).run()
        }
    }
}
