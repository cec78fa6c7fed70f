/*
 * One-shot timer task that shows the dialog's soft keyboard. It focuses the input, moves the caret
 * to the end of the text, and requests the keyboard. It then cancels and clears the dialog's
 * focusTimer, so a later onViewCreated can schedule a new one.
 */
package textwatermark

import android.content.Context
import android.view.inputmethod.InputMethodManager
import java.util.TimerTask

class ShowKeyboardTask(val dialog:TextWaterMarkDialog) :TimerTask(){
    override fun run() {
        // TimerTask runs on the Timer's own background thread, so view work is handed to the UI
        // thread.
        dialog.requireActivity().runOnUiThread(Runnable {
            showKeyboard(dialog)
        })
    }

    companion object {

        private fun showKeyboard(dialog:TextWaterMarkDialog) {
            dialog.binding!!.editInput.requestFocus()
            val length = dialog.binding!!.editInput.text?.length ?: 0
            dialog.binding!!.editInput.setSelection(length)
            val inputMethodManager = dialog.requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(dialog.binding!!.editInput, 0)
            dialog.focusTimer?.cancel()
            dialog.focusTimer = null
        }
    }
}
