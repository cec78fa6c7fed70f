/*
 * Takes the first media item picked in the selector, asks the fragment's view model to extract its
 * audio, and adds the resulting file to the fragment's local music list. A loading toast is shown
 * on the UI thread before the extraction starts. It is dismissed once a success or error state
 * arrives.
 */
package app.editor2

import editor.MusicSetFragment

import app.shortvideo.coroutines.FunctionObserver

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.cynevel.basekotlinui.livedata.StateData
import java.io.File
import R.ToastUtil

internal class AudioExtractCallback(private val fragment: MusicSetFragment) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>?) {
        // A null or empty result does nothing and shows no toast.
        if (result?.isNotEmpty() == true) {
            val media = result.first()
            val path = media.realPath
            fragment.activity?.runOnUiThread { showExtractingTip(fragment) }
            val viewModel = fragment.viewModel ?: return
            // The observer is tied to the fragment's lifecycle, so results arriving after the
            // fragment is gone are not delivered.
            viewModel.extractAudio(path)?.observe(fragment, FunctionObserver {
                handleExtractResult(fragment, it)
            })
        }
    }

    private fun showExtractingTip(fragment: MusicSetFragment) {
        ToastUtil.showLoading(fragment.activity, "音频提取中")
    }

    private fun handleExtractResult(fragment: MusicSetFragment, data: StateData<File>) {
        // On success the loading toast is dismissed even if the file is null; states that are
        // neither success nor error leave it showing.
        if (data.isSuccess) {
            val file = data.data
            if (file != null) {
                fragment.addLocalMusic(file.name, file.path)
            }
            ToastUtil.dismissLoading()
        } else if (data.isError) {
            ToastUtil.dismissLoading()
            ToastUtil.showToast("提取音频失败")
        }
    }

    override fun onCancel() {}
}
