/*
 * Keeps one process-wide spinner dialog tied to the last activity passed to setContext. showDialog
 * does nothing until setContext has given an activity, and nothing while that activity is
 * finishing.
 */
package com.syvavan.libcore.http

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/** The one loading dialog shown over the screen that asked for it while a request runs. */
class LoadingDialog private constructor() {
    private var activity: Activity? = null
    private var dialog: Dialog? = null

    fun setContext(activity: Activity): LoadingDialog {
        // A Dialog belongs to the window of the activity it was built for, so a new activity drops
        // the old dialog and the next showDialog builds another.
        if (this.activity !== activity) {
            dialog?.dismiss()
            dialog = null
            this.activity = activity
        }
        return this
    }

    fun showDialog() {
        val host = activity ?: return
        if (host.isFinishing) return
        // Built once per activity and reused; it is not cancelable, so only hideDialog closes it.
        val shown = dialog ?: Dialog(host).apply {
            setContentView(ProgressBar(host))
            setCancelable(false)
        }.also { dialog = it }
        shown.show()
    }

    fun hideDialog() {
        dialog?.dismiss()
    }

    companion object {
        private val instance = LoadingDialog()

        @JvmStatic
        fun getInstance(): LoadingDialog = instance
    }
}
