/*
 * A bottom popup with three seek bars, all set to type 1, whose close and confirm buttons both
 * just dismiss it. If urlOrPath is not null, it is handed to RemoveMusicTask from onCreate and
 * again from onDismiss.
 */
package com.syvavan.clip.module.widget

import android.app.Activity
import android.view.View
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.view.MySeekBar
import com.lxj.xpopup.core.BottomPopupView
import app.editor2.RemoveMusicTask

/**
 * context may be null and is passed as is to BottomPopupView.
 */
class VideoAdjustmentPopup(val context: Activity?, private val urlOrPath: String?) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return ModuleResources.layout.popup_videoadjustment
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(ModuleResources.ViewIds.iv_close).setOnClickListener { dismiss() }
        // Confirm reads none of the seek bars and behaves the same as close.
        findViewById<View>(ModuleResources.ViewIds.iv_confirm).setOnClickListener { dismiss() }
        findViewById<MySeekBar>(ModuleResources.ViewIds.seekBar_1).setType(1)
        findViewById<MySeekBar>(ModuleResources.ViewIds.seekBar_2).setType(1)
        findViewById<MySeekBar>(ModuleResources.ViewIds.seekBar_3).setType(1)
        // When a path is set, RemoveMusicTask runs with it when the popup is created and again on
        // every dismissal.
        urlOrPath?.let { RemoveMusicTask.execute(it) }
    }

    override fun onDismiss() {
        super.onDismiss()
        urlOrPath?.let { RemoveMusicTask.execute(it) }
    }
}
