/*
 * A centered XPopup dialog that shows a fixed tip and a confirm label. Cancel only dismisses the
 * dialog. Confirm dismisses it through dismissWith with the Runnable given at construction.
 */
package com.syvavan.clip.module.widget

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.syvavan.clip.module.R
import com.lxj.xpopup.core.CenterPopupView
import R.ScreenUtil

//错误弹窗提示
class AlterPopup : CenterPopupView {
    private val tipText = "音频文件已损坏，请删除后重新制作"
    private val confirmText = "确定删除"
    /**
     * Passed to dismissWith on confirm, so it runs as part of the dismissal; cancel never runs it.
     */
    private val dismissRunnable: Runnable

    constructor(context: FragmentActivity, runnable: Runnable) : super(context) {
        this.dismissRunnable = runnable
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_alter
    }

    override fun onCreate() {
        super.onCreate()

        val tipTextView = findViewById<TextView>(R.id.txt_tip)
        tipTextView.setText(tipText)

        findViewById<View>(R.id.txt_cancel).setOnClickListener { v: View? ->
            this.onCancelClick(
                v
            )
        }
        val confirmTextView = findViewById<TextView>(R.id.txt_confirm)
        // If confirmText were empty, the label from the layout would stay.
        if (!confirmText.isEmpty()) {
            confirmTextView.setText(confirmText)
        }
        findViewById<View>(R.id.txt_confirm).setOnClickListener { v: View? ->
            this.onConfirmClick(
                v
            )
        }
    }

    private fun onCancelClick(v: View?) {
        dismiss()
    }

    private fun onConfirmClick(v: View?) {
        dismissWith(dismissRunnable)
    }

    /**
     * Uses the full screen width as the cap, so the dialog may grow as wide as the screen.
     */
    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(context)
    }
}
