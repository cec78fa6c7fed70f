/*
 * Clears the background music through the shared NvsSteamManager instance.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager

class BgmCleaner {
    suspend fun run() {
        NvsSteamManager.getInstance().cleanBgmMusic()
    }
}
