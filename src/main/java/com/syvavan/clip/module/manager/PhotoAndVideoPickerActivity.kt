/*
 * Opens a single-selection gallery over all media types and passes the picked result to a
 * PhotoPickerCallback built with this activity. onActivityResult then handles the crop step: a
 * successful UCrop result hands the output Uri and the number 1 to the shared
 * MediaPicker.imageAndVideoCallback, and any other outcome only finishes. The static callback is
 * set to null after every result, so it cannot fire again for a later result.
 */
package com.syvavan.clip.module.manager

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.editor2.Constants
import app.filetransfer.MediaPicker
import app.filetransfer.PhotoPickerCallback
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.cynevel.lib.utils.LogUtil
import com.yalantis.ucrop.UCrop

class PhotoAndVideoPickerActivity : AppCompatActivity() {
    private val logTag = "PhotoAndVideoPickerActivity"
    var width: Int = 1440
    var height: Int = 1080
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result Intent finishes and clears the callback without invoking it.
        data ?: run {
            finish()
            MediaPicker.imageAndVideoCallback = null
            return
        }
        LogUtil.i(logTag, "requestCode:$requestCode,resultCode:$resultCode")
        // Both the OK result code and the UCrop request code must match; any other pair goes to
        // the plain finish branch.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = UCrop.getOutput(data)
            LogUtil.i(logTag, "resultUri:$resultUri")
            // finish() is called before the callback runs, so the callback runs while this
            // activity is already finishing.
            finish()
            MediaPicker.imageAndVideoCallback?.invoke(resultUri, 1)
        } else {
            finish()
        }
        MediaPicker.imageAndVideoCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Size comes from the launching Intent's extras and falls back to 1440 by 1080 when
        // absent.
        width = intent.getIntExtra("width", 1440)
        height = intent.getIntExtra("height", 1080)
        PictureSelector.create(this)  // 全部
            .openGallery(SelectMimeType.ofAll())
            // 单选或多选
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setImageEngine(Constants)
            .forResult(PhotoPickerCallback(this))
    }
}
