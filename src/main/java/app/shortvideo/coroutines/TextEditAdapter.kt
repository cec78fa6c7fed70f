/*
 * A RecyclerView adapter that shows each string as an editable line and tracks which line is
 * selected. selectedPosition follows focus, and binding the selected row moves the cursor to its
 * end and opens the keyboard. The Done action or Enter closes the keyboard, and each bind attaches
 * a PositionTextWatcher with the row's position and this adapter.
 */
package app.shortvideo.coroutines

import android.view.KeyEvent
import android.view.View.OnFocusChangeListener
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView.OnEditorActionListener
import com.syvavan.clip.module.ModuleResources
import com.syvavan.libcore.util.KeyboardManager
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class TextEditAdapter(private val keyboardManager: KeyboardManager) : CommonAdapter<String>() {

    /**
     * Starts at 2, so the third row gets the keyboard on first bind. CaptionKeyboardListener also
     * reads this value to find the row to measure.
     */
    var selectedPosition = 2

    fun getItems(): MutableList<String> {
        return data
    }

    override fun getItemView(viewType: Int): Int {
        return ModuleResources.layout.item_edit_text2
    }

    override fun onItemViewCreated(holder: CommonViewHolder) {
        super.onItemViewCreated(holder)
    }

    override fun onItemViewConvert(holder: CommonViewHolder?, item: String?, position: Int) {
        if (holder == null || item == null) {
            return
        }
        val editText: EditText = holder.getView(ModuleResources.ViewIds.editText) as EditText

        // The tag stores the row position on the view, so code holding only the EditText can tell
        // which row it belongs to.
        editText.tag = position
        editText.setText(item)
        // This runs on every bind, so rebinding the selected row opens the keyboard again.
        if (selectedPosition == position) {
            editText.setSelection(editText.text.length)
            keyboardManager.showKeyboard(editText)
        }
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Only gaining focus changes the selection; losing focus keeps the last selected row.
        editText.onFocusChangeListener = OnFocusChangeListener { it, b ->
            if (b) {
                selectedPosition = position
            }
        }
        // Done, or an Enter key-down from a hardware key, closes the keyboard and consumes the
        // event. Any other action returns false so the default handling runs.
        editText.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                keyboardManager.hideKeyboard(editText)
                return@OnEditorActionListener true
            }
            false
        })
        editText.addTextChangedListener(PositionTextWatcher(editText, position, this))
    }
}
