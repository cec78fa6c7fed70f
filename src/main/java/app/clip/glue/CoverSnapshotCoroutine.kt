/*
 * Renders the cover preview view into a bitmap, writes it as a PNG to path, and then on the main
 * thread hands the file to the activity. With media it saves and finishes, without media it crops,
 * and it falls back to saveCoverImage when no file exists at path. Drawing and writing run in the
 * caller's coroutine context, and only the final step switches to Dispatchers.Main.
 */
package app.clip.glue

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.syvavan.clip.module.R
import com.syvavan.clip.module.ui.act.SettingCoverAct
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveCoverSnapshot(activity: SettingCoverAct, path: String) {
    if (activity.hasMedia) {
        var bitmap: Bitmap?
        val view = activity.mBinding.viewPreviewRoot

        val backgroundColor = activity.resources.getColor(R.color.color_transparent, null)
        try {
            var width = view.width
            var height = view.height
            // An unlaid-out view is measured with UNSPECIFIED specs to get its wanted size. For
            // example, a 0x0 view whose content wants 720x1280 gives a 720x1280 bitmap. If the
            // size is still zero, createBitmap throws and the catch leaves bitmap null.
            if (width <= 0 || height <= 0) {
                val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                view.measure(spec, spec)
                width = view.measuredWidth
                height = view.measuredHeight
            }
            val snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val canvas = Canvas(snapshot)
            canvas.drawColor(backgroundColor)
            view.draw(canvas)
            bitmap = snapshot
        } catch (e: Exception) {
            e.printStackTrace()
            bitmap = null
        }

        // Without a bitmap, saveCoverImage runs and the main-thread step below is skipped.
        if (bitmap == null) {
            activity.saveCoverImage()
            return
        }

        try {
            val coverFile = File(path)
            if (coverFile.exists()) {
                coverFile.delete()
            }
            val fos = FileOutputStream(coverFile)
            val os = BufferedOutputStream(fos)
            // PNG is lossless, so the quality value 80 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, os)
            os.flush()
            os.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    withContext(Dispatchers.Main) {
        if (File(path).exists()) {
            activity.sourcePath = path
            // With no media, no snapshot is written here, so path must already hold a file for
            // postCrop to be reached.
            if (activity.hasMedia) {
                activity.saveAndFinish()
            } else {
                activity.postCrop()
            }
        } else {
            activity.saveCoverImage()
        }
    }
}
