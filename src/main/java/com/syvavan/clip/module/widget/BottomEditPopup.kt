/*
 * A bottom popup for editing a prompt. It opens with the given text and the cursor at its end. The
 * IME "done" action, a hardware Enter key press and a tap on confirm all take the same path: trim
 * the text, write it into textKey of the FragRedrawBinding held by the EditorHolder, then dismiss.
 */
package com.syvavan.clip.module.widget

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.util.ClickDebouncer
import com.syvavan.clip.module.R
import com.syvavan.clip.module.databinding.FragRedrawBinding
import com.lxj.xpopup.core.BottomPopupView
import app.model.EditorHolder

class BottomEditPopup(activity: FragmentActivity, text: String, callback: EditorHolder) :
    BottomPopupView(activity) {
    /**
     * Assigned in onCreate; both handlers read it, so they may only fire after onCreate.
     */
    private lateinit var edt: EditText
    private val tipText = "修改提示词"
    private val text: String
    private val callback: EditorHolder

    init {
        this.text = text
        this.callback = callback
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_srt_edit
    }

    override fun onCreate() {
        super.onCreate()
        edt = findViewById(R.id.edt)
        edt.requestFocus()
        edt.setText(text)
        // Puts the cursor after the last character, so typing appends.
        edt.setSelection(text.length)
        edt.setOnEditorActionListener(TextView.OnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            this.onEditorAction(
                v,
                actionId,
                event
            )
        })

        val tipTextView = findViewById<TextView>(R.id.txt_tip)
        tipTextView.setText(tipText)

        val confirmTextView = findViewById<View>(R.id.confirm)
        // Registers onConfirmClick on the confirm view through ClickDebouncer, with 500 passed as
        // its first argument.
        ClickDebouncer.setDebouncedClickListener(500, { v: View -> this.onConfirmClick(v) }, confirmTextView)
    }

    private fun onEditorAction(v: TextView?, actionId: Int, e: KeyEvent?): Boolean {
        var actionHandled = false
        // 判断actionId是否为输入法的完成动作
        if (actionId == EditorInfo.IME_ACTION_DONE || e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER && e.getAction() == KeyEvent.ACTION_DOWN) {
            val text = edt!!.getText().toString()
            // A null binding skips the write but still dismisses; a binding of any other type
            // makes the cast throw.
            val binding = callback.state.binding as FragRedrawBinding?
            binding?.textKey?.setText(text.trim())
            dismiss()
            actionHandled = true
        }
        // Returning false for other actions leaves them to the EditText's default handling.
        return actionHandled
    }


    private fun onConfirmClick(view: View?) {
        val text = edt!!.getText().toString()
        val binding = callback.state.binding as FragRedrawBinding?
        binding?.textKey?.setText(text.trim())
        dismiss()
    }
}
