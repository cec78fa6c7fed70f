/*
 * Binds caption rows, each an EditText prefilled with its rewritten text and shown beside the
 * original text and a label for the length difference. The focused row's position is updated by
 * focus changes, and it makes that row's bind put the cursor at the end and raise the keyboard.
 * Each bound row also gets a CaptionTextWatcher with its views and content.
 */
package app.audio

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.Content
import com.syvavan.libcore.util.KeyboardManager
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

/**
 * description:编辑界面textRewrite  字幕列表适配器
 */

class CaptionTextAdapter(val keyboardManager: KeyboardManager) : CommonAdapter<Any>() {

    /**
     * Adapter position of the row whose EditText last gained focus; the keyboard listener reads it
     * to find the focused row.
     */
    var focusedPosition: Int = 2

    /** Action the screen hands in for edits of the list. */
    private var changeAction: (() -> Unit)? = null

    fun setChangeList(action: () -> Unit) {
        changeAction = action
    }

    override fun getItemView(viewType: Int): Any {
        return R.layout.item_edit_text
    }

    override fun onItemViewConvert(holder: CommonViewHolder?, bean: Any?, position: Int) {
        // Rows with no holder, no bean or no rewritten text are left without any binding.
        if (holder == null || bean == null) return
        val content = bean as Content
        if (content.textRewrite == null){
            return
        }
        val editText = holder.getView(R.id.editText) as EditText
        editText.setTag(position)
        editText.setText(content.textRewrite)

// 当前聚焦项：光标移到末尾并弹出键盘
        if (focusedPosition == position) {
            editText.setSelection(editText.text.length)
            keyboardManager.showKeyboard(editText)
        }

// 键盘动作设为完成
        editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // Difference between rewritten and original text lengths: a 12-character rewrite of a
        // 10-character original gives 2 and takes the first branch, while 0 or less takes the
        // second.
        val wordCount = editText.getText().length - content.text.length
        if (wordCount > 0) {
            holder.getTextView(R.id.tvChangeState).text = "超出:${wordCount}字"
            holder.getTextView(R.id.tvChangeState)
                .setTextColor(ContextCompat.getColor(context, R.color.color_1865E2))
        } else {
            holder.getTextView(R.id.tvChangeState).text = "缺少:${wordCount}字"
            holder.getTextView(R.id.tvChangeState)
                .setTextColor(ContextCompat.getColor(context, R.color.color_333333))
        }

        holder.getTextView(R.id.tvOriginalText).text = "原：${content.text}"
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                focusedPosition = position
            }
        }

        // The Done action or an Enter key-down closes the keyboard and consumes the event;
        // anything else returns false so default handling runs.
        editText.setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                keyboardManager.hideKeyboard(editText)
                true
            } else {
                false
            }
        }

        // 添加文本变化监听器
        val textWatcher = CaptionTextWatcher(editText, position, content, holder, this)
        editText.addTextChangedListener(textWatcher)
    }

}
