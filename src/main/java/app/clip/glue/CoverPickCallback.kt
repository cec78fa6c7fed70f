/*
 * Receives images picked as a cover and hands each one that has a real path to UCrop, which crops
 * it to the activity's aspect ratio into a new file under the app's files directory. Cancelling
 * the picker finishes the activity only while it has no clip. cropCover lives in the companion
 * object and takes the activity as a parameter.
 */
package app.clip.glue

import android.net.Uri
import com.syvavan.clip.module.ui.act.SettingCoverAct
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.UUID
import R.CommonUtils

class CoverPickCallback(private val activity: SettingCoverAct) : OnResultCallbackListener<LocalMedia> {

    companion object {
        fun cropCover(media: LocalMedia, activity: SettingCoverAct) {
            val mSourceFile = File(media.realPath)
            val uri = Uri.fromFile(mSourceFile)
            val cacheDirectoryPath = activity.filesDir.path + "/cache/video/pic"
            val dir = File(cacheDirectoryPath)
            if (!dir.exists()) dir.mkdirs()
            val mUserUid = UUID.randomUUID().toString()
            // A random UUID passed through CommonUtils.md5 forms the .jpg name inside the pic
            // cache folder.
            val destinationPath = cacheDirectoryPath + "/" + CommonUtils.md5(mUserUid) + ".jpg"
            val cropCoverFile = File(destinationPath)
            if (cropCoverFile.exists()) cropCoverFile.delete()
            val uCropOptions = UCrop.Options().apply {
                setHideBottomControls(true)
            }
            // start(activity) opens the crop screen for a result, so the cropped image returns
            // through the activity's result handling and not through this class.
            UCrop.of(uri, Uri.fromFile(cropCoverFile))
                .withAspectRatio(activity.rateWidth, activity.rateHeight)
                .withOptions(uCropOptions).start(activity)
        }
    }

    override fun onCancel() {
        if (!activity.hasClip) {
            activity.finish()
        }
    }

    override fun onResult(selectList: ArrayList<LocalMedia>?) {
        if (selectList == null) return
        for (media in selectList) {
            if (media.realPath.isNotEmpty()) {
                try {
                    // Each selected item with a non-empty path starts its own crop. When this
                    // already runs on the UI thread, runOnUiThread runs the block at once and the
                    // catch sees crop failures. From another thread the block is posted, and its
                    // failures do not reach this catch.
                    activity.runOnUiThread { cropCover(media, activity) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
