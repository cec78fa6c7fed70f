/*
 * Opens a single-selection gallery with the camera entry hidden and hands the pick to a
 * VideoPickerCallback built with this activity.
 */
package com.syvavan.clip.module.manager

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.editor2.Constants
import app.filetransfer.VideoPickerCallback
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectModeConfig

class VideoPickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The gallery type is given as the raw value 2, not through SelectMimeType.
        PictureSelector.create(this)
                .openGallery(2).setImageEngine(Constants)
                .isDisplayCamera(false).setSelectionMode(SelectModeConfig.SINGLE)
                .forResult(VideoPickerCallback(this))
    }
}
