/*
 * Keeps a caption's rewritten text and its srt text in step with the edit box, and shows how the
 * new length differs from the original text. Only afterTextChanged does any work. It acts only
 * while the EditText's tag equals this watcher's position, so a watcher whose position no longer
 * matches the view's tag changes nothing.
 */
package app.audio

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.Content
import com.cynevel.lib.ui.CommonViewHolder

/**
 * 字幕编辑框的 TextWatcher。
 * 负责在文本变化时更新模型 textRewrite / srt text，并刷新超出/缺少字数提示。
 */
class CaptionTextWatcher(
    private val editText: EditText,
    private val position: Int,
    private val content: Content,
    private val holder: CommonViewHolder,
    private val adapter: CaptionTextAdapter
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val tag = editText.tag
        if (tag is Int && position == tag) {
            content.textRewrite = editText.text.toString()
            content.captionData?.srt?.text = editText.text.toString()
            // diff is the edited length minus the original length. For an original of 10
            // characters, an edit of 12 gives 2 and the blue over-limit label. An edit of 8 gives
            // -2 and the dark label, and 0 also takes the dark label.
            val diff = editText.text.length - content.text.length
            if (diff > 0) {
                holder.getTextView(R.id.tvChangeState).setText("超出:${diff}字")
                holder.getTextView(R.id.tvChangeState)
                    .setTextColor(ContextCompat.getColor(adapter.context, R.color.color_1865E2))
            } else {
                holder.getTextView(R.id.tvChangeState).setText("缺少:${diff}字")
                holder.getTextView(R.id.tvChangeState)
                    .setTextColor(ContextCompat.getColor(adapter.context, R.color.color_333333))
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
