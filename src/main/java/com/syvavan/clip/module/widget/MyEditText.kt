/*
 * An EditText that, on each cursor or selection change, checks the input field of a text watermark
 * dialog reached through its registered listener. When that dialog's limit is on, it cuts the
 * field back to 20 characters. Nothing is checked until setOnSelectionChangeListener has been
 * called.
 */
package com.syvavan.clip.module.widget

import R.ToastUtil
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import app.editor2.OnSelectionChangeListener
import textwatermark.TextWaterMarkDialogHolder

class MyEditText(context: Context,attr:AttributeSet):AppCompatEditText(context,attr) {
    private var selectionChangeListener:OnSelectionChangeListener?=null

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val listener = selectionChangeListener
        if (listener != null) {
            // The listener must be a TextWaterMarkDialogHolder, because any other listener type
            // fails this cast.
            val holder = listener as TextWaterMarkDialogHolder
            // 超过20个字时截断输入
            if (holder.dialog.binding!!.editInput.text.toString().length > 20) {
                val dialog = holder.dialog
                if (dialog.limitEnabled) {
                    // setText moves the selection and re-enters this method, but the length is
                    // then 20, so the check stops; for example, 23 characters become the first 20
                    // with the cursor at 20.
                    dialog.binding!!.editInput.setText(holder.dialog.binding!!.editInput.text.toString().substring(0, 20))
                    holder.dialog.binding!!.editInput.setSelection(20)
                    ToastUtil.showToast("限制长度20个字", holder.dialog.activity)
                }
            }
        }
    }

    fun setOnSelectionChangeListener(listener:OnSelectionChangeListener){
        selectionChangeListener = listener
    }
}
