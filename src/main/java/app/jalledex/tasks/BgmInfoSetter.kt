/*
 * Sets the background music from a BgmInfo's url at the given volume through the shared
 * NvsSteamManager.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.bean.BgmInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager

class BgmInfoSetter(private val info: BgmInfo,
                    private val volume: Float) {
    suspend fun run() {
        NvsSteamManager.getInstance().setBgmMusic(info.url, volume)
    }
}
