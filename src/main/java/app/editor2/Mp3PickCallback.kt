/*
 * Accepts the first picked media item only when its real path ends in .mp3 or .MP3. It then adds
 * the item to the fragment's local music list under its file name with that extension stripped.
 * Any other file shows a hint toast instead. Both outcomes run on the UI thread.
 */
package app.editor2

import editor.MusicSetFragment

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import R.ToastUtil

internal class Mp3PickCallback(private val fragment: MusicSetFragment) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>?) {
        if (result?.isNotEmpty() == true) {
            val media = result.first()
            val path = media.realPath
            // Only these two casings pass, so a path ending in ".Mp3" is rejected.
            if (!path.endsWith(".mp3") && !path.endsWith(".MP3")) {
                fragment.requireActivity().runOnUiThread { showPickMp3Hint(fragment) }
                return
            }
            // For example "song.mp3" becomes "song"; every occurrence is removed, not only the
            // trailing one.
            val name = media.fileName.replace(".mp3", "").replace(".MP3", "")
            fragment.requireActivity().runOnUiThread { importPickedMusic(fragment, name, media) }
        }
    }

    private fun showPickMp3Hint(fragment: MusicSetFragment) {
        ToastUtil.showToast("请选择mp3类型的音频文件", fragment.requireActivity())
    }

    private fun importPickedMusic(fragment: MusicSetFragment, name: String, media: LocalMedia) {
        fragment.addLocalMusic(name, media.realPath)
    }

    override fun onCancel() {}
}
