/*
 * Returns the video picker's outcome through MediaPicker.videoCallback. A cancel sends null, and
 * each picked entry with a non-empty realPath is sent as a file Uri on the UI thread, after which
 * the activity is finished.
 */
package app.filetransfer

import android.net.Uri
import com.syvavan.clip.module.manager.VideoPickerActivity
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File

class VideoPickerCallback(val activity: VideoPickerActivity):OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {
        activity.finish()
        MediaPicker.videoCallback?.invoke(null)
    }

    override fun onResult(result: ArrayList<LocalMedia>?) {
        result?.forEach { media ->
            if (media.realPath.isNotEmpty()){
                try {
                    activity. runOnUiThread {
                        val uri = Uri.fromFile(File(media.realPath))
                        MediaPicker.videoCallback?.invoke(uri)
                        activity.finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
