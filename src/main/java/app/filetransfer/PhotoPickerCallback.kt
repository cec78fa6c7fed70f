/*
 * Handles the result of the combined photo-and-video picker. Each picked image goes to UCrop for
 * cropping at the activity's width:height aspect ratio. Each picked video goes straight to
 * MediaPicker.imageAndVideoCallback with type 2, and the activity is finished. Entries with an
 * empty realPath are skipped, and a cancel only finishes the activity.
 */
package app.filetransfer

import R.CommonUtils
import android.net.Uri
import com.syvavan.clip.module.manager.PhotoAndVideoPickerActivity
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.UUID

class PhotoPickerCallback(val activity: PhotoAndVideoPickerActivity) :
    OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {
        activity.finish()
    }

    override fun onResult(result: ArrayList<LocalMedia>?) {
        result?.forEach { media ->
            if (media.realPath.isNotEmpty()){
                when{
                    // The branch is chosen by a substring of the MIME type, so "image/jpeg" comes
                    // here and "video/mp4" goes to the next branch; any other type is ignored.
                    media.mimeType.contains("image")->{
                        try {
                            activity.runOnUiThread {
                                val uri = Uri.fromFile(File(media.realPath))
                                val videoCoverDir = activity.filesDir.path + "/cache/video/pic"
                                if (!File(videoCoverDir).exists()) {
                                    File(videoCoverDir).mkdirs()
                                }
                                val uuid = UUID.randomUUID().toString()
                                // Hashing a random UUID gives a new file name for each crop; the
                                // delete below only matters if a name repeats.
                                val fileName = videoCoverDir + "/" + CommonUtils.md5(uuid) + ".jpg"
                                val uCropFile = File(fileName)
                                if (uCropFile.exists()) {
                                    uCropFile.delete()
                                }
                                val options = UCrop.Options()
                                options.setHideBottomControls(true)
                                // The crop is written to uCropFile and is started on the activity,
                                // so its result returns to that activity and not through this
                                // callback.
                                val uCrop = UCrop.of(uri, Uri.fromFile(uCropFile))
                                    .withAspectRatio(activity.width, activity.height)
                                    .withOptions(options)
                                uCrop.start(activity)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    media.mimeType.contains("video")->{
                        try {
                            activity.runOnUiThread {
                                val uri = Uri.fromFile(File(media.realPath))
                                MediaPicker.imageAndVideoCallback?.invoke(uri,2)
                                activity.finish()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
