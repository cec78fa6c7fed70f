/*
 * Launches a single-image gallery picker whose result goes to PhotoCropCallback, then maps the
 * crop outcome in onActivityResult to a nullable Uri. Every branch ends in deliverResult, so
 * MediaPicker.imageCallback is invoked once per result, with the cropped Uri on success and null
 * otherwise, and is then cleared before the activity finishes.
 */
package com.syvavan.clip.module.manager

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.editor2.Constants
import app.filetransfer.MediaPicker
import app.filetransfer.PhotoCropCallback
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.yalantis.ucrop.UCrop

/**
 * 辅助 Activity：选图后进入 uCrop 裁剪，结果经 [MediaPicker.imageCallback] 回传外部。
 */
class PhotoPickerActivity : AppCompatActivity() {

    /**
     * Read lazily from the launching Intent on first access, defaulting to 1080 wide by 1920 high.
     */
    val width by lazy { intent.getIntExtra("width", 1080) }
    val height by lazy { intent.getIntExtra("height", 1920) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setImageEngine(Constants)
                .forResult(PhotoCropCallback(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP -> {
                // A null Intent on a successful crop still delivers, passing a null Uri.
                val uri = data?.let {
                    UCrop.getOutput(it)
                }
                    deliverResult(uri)
            }
            // This branch takes data!!, so it needs the error result to carry an Intent or it
            // throws.
            resultCode == UCrop.RESULT_ERROR -> {
                Log.e("PhotoPicker", "裁剪失败: ${UCrop.getError(data!!)}")
                deliverResult(null)
            }
            else -> {
                deliverResult(null)
            }
        }
    }

    /**
     * Invoke first, then clear, then finish, so the current callback receives exactly this result
     * and a stale one is never reused.
     */
    fun deliverResult(uri: Uri?) {
        MediaPicker.imageCallback?.invoke(uri)
        MediaPicker.imageCallback = null
        finish()
    }
    companion object{
       const val zero = 0
    }

}
