/*
 * Reads the local music setting from the video database through SettingQuery and only logs it
 * under the view model's tag. Any exception is printed and swallowed, so callers get neither a
 * result nor an error.
 */
package app.convert

import com.syvavan.clip.module.ui.dialog.musicset.MusicSetViewModel
import com.syvavan.clip.module.widget.textwatermark.VideoDatabase
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import textwatermark.SettingQuery

class LoadLocalMusicCoroutine(private val viewModel: MusicSetViewModel) {

    suspend fun run() {
        try {
            val database = VideoDatabase.getDatabase(Global.getContext())
            val localMusic =
                SettingQuery.loadLocalMusicSetting(database.videoDao())
            LogUtil.i(viewModel.TAG,"localMusic = $localMusic")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
