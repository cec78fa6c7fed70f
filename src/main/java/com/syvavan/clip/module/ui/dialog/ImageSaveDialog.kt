/*
 * Full-screen confirmation for saving an image to the album. The save button runs the caller's
 * callback and then closes the dialog, while the cancel button and a tap on the root view only
 * close it.
 */
package com.syvavan.clip.module.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.syvavan.clip.module.databinding.DialogImageSaveBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

/**
 * 保存到相册
 */
class ImageSaveDialog(context: Context) : BaseViewBindFullDialog<DialogImageSaveBinding>(context) {
    /**
     * Runs before dismiss when save is tapped; if it is left null, save just closes the dialog.
     */
    var onClickListener: (() -> Unit)? = null


    override fun getRootViewBind(): DialogImageSaveBinding {
        return DialogImageSaveBinding.inflate(LayoutInflater.from(context))
    }

    override fun onCreate() {
        super.onCreate()
        // Listeners are attached after super.onCreate; if viewBinding is still null here, the run
        // block is skipped and no button responds.
        initEvent()
    }

    override fun initView() {

    }

    override fun initData() {
    }

    override fun initEvent() {
        viewBinding?.run {
            rootView.setOnClickListener {
                dismiss()
            }
            cancelButton.setOnClickListener {
                dismiss()
            }
            saveButton.setOnClickListener {
                onClickListener?.invoke()
                dismiss()
            }
        }
    }
}
