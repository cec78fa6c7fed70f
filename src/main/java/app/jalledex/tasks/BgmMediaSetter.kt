/*
 * Sets the background music from a picked LocalMedia's realPath, passing it with the volume to the
 * shared NvsSteamManager.
 */
package app.jalledex.tasks

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.luck.picture.lib.entity.LocalMedia

class BgmMediaSetter(private val media: LocalMedia,
                     private val volume: Float) {
    suspend fun run() {
        NvsSteamManager.getInstance().setBgmMusic(media.realPath, volume)
    }
}
