/*
 * Dialog that edits one line of text, preloaded from text with the caret at cursorPosition, and
 * shows the soft keyboard as soon as it is created. onCreate runs view setup, then data, then
 * events; keyboardManager is created during view setup, so the handlers added afterwards can use
 * it. Every change is passed untrimmed to onTextChangedListener, while the confirm button or the
 * Done/Enter key passes the trimmed text to onInputListener, hides the keyboard and dismisses.
 * Tapping the root view dismisses without reporting the text.
 */
package com.syvavan.libcore.dailog

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import com.syvavan.libcore.databinding.DialogKeyboardInputBinding
import com.syvavan.libcore.util.KeyboardManager
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

class KeyboardInputDialog(
    context: Context,
    var text: String = ""
) : BaseViewBindFullDialog<DialogKeyboardInputBinding>(context) {
    /**
     * Given straight to setSelection, so it must lie between 0 and the text length; for "abc" that
     * means 0 to 3.
     */
    var cursorPosition = 0
    var onInputListener: ((String) -> Unit)? = null
    var onTextChangedListener: ((String) -> Unit)? = null

    /**
     * Created in initView; the handlers from initEvent call it, so initView has to run first or
     * they throw UninitializedPropertyAccessException.
     */
    private lateinit var keyboardManager: KeyboardManager

    override fun getRootViewBind() = DialogKeyboardInputBinding.inflate(LayoutInflater.from(context))

    override fun onCreate() {
        super.onCreate()
        initView()
        initData()
        initEvent()
    }

    override fun initView() {
        if (viewBinding == null) return
        viewBinding?.etInput?.setText(text)
        viewBinding?.etInput?.setSelection(cursorPosition)
        // The cast needs the dialog to be built with an Activity context, otherwise it throws
        // ClassCastException.
        keyboardManager = KeyboardManager((context as Activity))
        keyboardManager.showKeyboard(viewBinding!!.etInput)
        keyboardManager.addOnKeyboardSateListener(object : KeyboardManager.OnKeyboardSateListener {
            override fun onOpenKeyboard(heightDifference: Int) {

            }

            override fun onCloseKeyboard() {

            }

        })
    }

    override fun initData() {

    }

    override fun initEvent() {
        // Closes without calling onInputListener, so a tap outside throws away the edit.
        viewBinding?.rootView?.setOnClickListener {
            dismiss()
            keyboardManager.hideKeyboard(viewBinding!!.etInput)
        }
        viewBinding?.btnConfirm?.setOnClickListener {
            val inputText = viewBinding!!.etInput.text.toString().trim()
            onInputListener?.invoke(inputText)
            keyboardManager.hideKeyboard(viewBinding!!.etInput)
            dismiss()
        }

        // Added after initView has set the text, so the preloaded text does not reach
        // onTextChangedListener.
        viewBinding?.etInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onTextChangedListener?.invoke(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                val inputText = s.toString()
            }

        })

        viewBinding?.etInput?.setOnEditorActionListener { _, actionId, event ->
            if (
                actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                // 响应回车键
                val inputText = viewBinding!!.etInput.text.toString().trim()
                onInputListener?.invoke(inputText)
                keyboardManager.hideKeyboard(viewBinding!!.etInput)
                dismiss()
                // Returning true consumes the action; other actions fall through to false and keep
                // their default handling.
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * Negative values are ignored; otherwise the value is stored for initView and also applied at
     * once if the view already exists. The upper bound is not checked here.
     */
    fun setIndex(cursorPosition: Int) {
        if (cursorPosition < 0) return
        this.cursorPosition = cursorPosition
        viewBinding?.etInput?.setSelection(cursorPosition)

    }

}
