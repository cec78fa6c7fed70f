/*
 * Reads the JSON stored under the MMKV key "cartoonBgmInfo", parses it into a BgmInfoWrapper with
 * GsonUtil and passes it to the view model's setBgmInfo.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.tencent.mmkv.MMKV

class BgmInfoLoader(private val viewModel: NvsSteamSecondRationViewModel) {
    suspend fun run() {
        // decodeString gives null when the key holds no value, and that null skips parsing.
        val json = MMKV.defaultMMKV().decodeString("cartoonBgmInfo")
        val wrapper = if (json != null) {
            GsonUtil.fromJson(json, BgmInfoWrapper::class.java)
        } else {
            null
        }
        // A missing key or a null parse result sets no music.
        wrapper?.let { viewModel.setBgmInfo(it) }
    }
}
