/*
 * Works out the keyboard state from the decor view's global layouts: the covered height is the
 * root height minus the bottom of the visible window frame. Listeners hear only changes, not every
 * layout. Showing and hiding go through the InputMethodManager.
 */
package com.syvavan.libcore.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Shows and hides the soft keyboard for an activity, and tells listeners when it opens (with the
 * height it covers) or closes, from the change of the window's visible height.
 */
class KeyboardManager(private val activity: Activity) {
    private val listeners = mutableListOf<OnKeyboardSateListener>()
    private val content: View = activity.window.decorView
    var isOpenKeyboard = false
        private set

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val visible = Rect().also { content.getWindowVisibleDisplayFrame(it) }
        // Example: a root 2000 px tall with the visible frame ending at 1200 gives 800 covered,
        // above 400, so open; a 120 px bar alone stays under 400, so closed.
        val covered = content.rootView.height - visible.bottom
        // more than a fifth of the window covered: the keyboard, not a system bar
        val open = covered > content.rootView.height / 5
        if (open != isOpenKeyboard) {
            isOpenKeyboard = open
            // toList copies the list, so a listener may add another listener while it is being
            // notified.
            listeners.toList().forEach { if (open) it.onOpenKeyboard(covered) else it.onCloseKeyboard() }
        }
    }

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun addOnKeyboardSateListener(listener: OnKeyboardSateListener) {
        listeners.add(listener)
    }

    fun showKeyboard(editText: EditText) {
        // Focus comes first, because the input method shows the keyboard only for the focused
        // view.
        editText.requestFocus()
        imm().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(editText: EditText) {
        imm().hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun imm() = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    interface OnKeyboardSateListener {
        fun onOpenKeyboard(heightDifference: Int)
        fun onCloseKeyboard()
    }
}
