/*
 * A centered confirmation dialog with a caller-supplied title and confirm label. The close icon
 * and the cancel text only dismiss it. The confirm text dismisses it and then calls
 * saveCallback.onConfirm. All views are looked up in onCreate, so the lateinit fields are unset
 * before then.
 */
package com.syvavan.clip.module.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.syvavan.clip.module.R
import com.lxj.xpopup.core.CenterPopupView
import app.editor2.OnConfirmCallback
import R.ScreenUtil

class ConfirmPopup(context: Context, title: String?, confirmStr: String, saveCallback: OnConfirmCallback) : CenterPopupView(context) {
    private lateinit var closeView: View
    private val title: String?
    private val confirmStr: String
    private val saveCallback: OnConfirmCallback
    private lateinit var titleView: TextView
    private lateinit var confirmView: TextView

    init {
        this.title = title
        this.confirmStr = confirmStr
        this.saveCallback = saveCallback
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_confirm
    }

    override fun onCreate() {
        super.onCreate()

        closeView = findViewById(R.id.img_dialog_close)
        titleView = findViewById(R.id.text_title)
        confirmView = findViewById(R.id.text_confirm)

        closeView.setOnClickListener { v: View -> this.onCloseClick(v) }
        findViewById<View>(R.id.text_cancel).setOnClickListener { v: View? ->
            this.onCancelClick(
                v
            )
        }


        // An empty confirmStr leaves the label defined in the layout.
        if (!confirmStr!!.isEmpty()) {
            confirmView.setText(confirmStr)
        }
        // A null title leaves the title view empty, because TextView treats null text as empty.
        titleView.setText(title)
        confirmView.setOnClickListener { v: View -> this.onConfirmClick(v) }
    }

    private fun onCloseClick(v: View?) {
        dismiss()
    }

    private fun onCancelClick(v: View?) {
        dismiss()
    }

    private fun onConfirmClick(v: View?) {
        // onConfirm runs right after the dismissal starts, not after the dialog has finished
        // closing as it would with dismissWith.
        dismiss()
        saveCallback!!.onConfirm()
    }

    /**
     * The cap is the full screen width, so the dialog may be as wide as the screen.
     */
    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(getContext())
    }
}
