/*
 * Full-screen prompt entry for partial redraw. onCreate copies content into the text field, then
 * queues a request to open the soft keyboard. On generate, the trimmed prompt is written to the
 * partial redraw activity's prompt label and submitted there. Tapping the root view hides the
 * keyboard if it is open and dismisses.
 */
package com.syvavan.clip.module.ui.dialog

import R.ToastUtil
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import app.clip.ui.EmptyKeyboardListener
import app.clip.ui.EmptyTextWatcher
import app.clip.ui.PartialRedrawCallback
import com.syvavan.clip.module.databinding.ActivityPartialRedrawBinding
import com.syvavan.clip.module.databinding.DialogRedrawInputBinding
import com.syvavan.libcore.util.KeyboardManager
import com.qiwu.app.base.dialog.BaseViewBindFullDialog
import app.clip.glue.PartialRedrawListenerHolder

/**
 * 局部重绘输入提示词弹窗
 */
class RedrawInputDialog(context: Context) : BaseViewBindFullDialog<DialogRedrawInputBinding>(context) {
    var content = ""
        set(value) {
            // Before the binding exists only the field is stored, and initData applies it later;
            // afterwards the edit text is updated at once.
            field = value
            viewBinding?.run {
                etRedrawInput.setText(value)
                // Places the cursor after the last character so typing continues at the end; for
                // "sky" the selection is 3.
                etRedrawInput.setSelection(value.length)
            }
        }
    var keyboardManager: KeyboardManager? = null

    var onRedrawInputListener: PartialRedrawCallback? = null

    override fun getRootViewBind(): DialogRedrawInputBinding {
        return DialogRedrawInputBinding.inflate(LayoutInflater.from(context))
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initData()
        initEvent()
    }

    override fun initView() {
        viewBinding?.run {
            etRedrawInput.hint = "请输入重绘内容"
            // Requires an Activity context; any other context makes this cast throw during
            // onCreate.
            keyboardManager = KeyboardManager((context as Activity))
            keyboardManager?.addOnKeyboardSateListener(EmptyKeyboardListener())
        }

    }

    override fun initData() {
        viewBinding?.run {
            etRedrawInput.setText(content)
            etRedrawInput.setSelection(content.length)
        }
    }

    override fun initEvent() {
        viewBinding?.run {
            rootView.setOnClickListener {
                if (keyboardManager != null && keyboardManager!!.isOpenKeyboard) {
                    keyboardManager!!.hideKeyboard(etRedrawInput)
                }
                dismiss()
            }
            // Posted so the keyboard is requested on a later pass of the main loop, after onCreate
            // has finished, instead of during creation.
            rootView.post(Runnable {
                keyboardManager?.showKeyboard(etRedrawInput)
            })

            etRedrawInput.addTextChangedListener(EmptyTextWatcher())

            btnGenerate.setOnClickListener {
                val text = etRedrawInput.text.toString().trim()
                // Whitespace-only input trims to empty, so "   " shows the toast and the dialog
                // stays open.
                if (text.isEmpty()) {
                    ToastUtil.showToast("请输入重绘内容")
                    return@setOnClickListener
                }
                val prompt = text
                val callback = onRedrawInputListener
                if (callback != null) {
                    // 将提示词显示到局部重绘页面并开始重绘
                    val holder = callback as PartialRedrawListenerHolder
                    holder.activity.viewBinding.tvPrompt.text = prompt
                    holder.activity.submitRedraw(prompt)
                }
                dismiss()
            }
        }
    }

    /**
     * Reads the live field rather than content, so it reflects typing; it gives "" while the
     * binding is null.
     */
    val inputText get() = viewBinding?.etRedrawInput?.text?.toString()?.trim() ?: ""
}
