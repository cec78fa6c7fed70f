/*
 * Full-screen chooser between whole-image redraw and smear-based partial redraw for the clip at
 * the playhead. Each option casts onRedrawSelectionListener to EditingListenerHolder to reach the
 * editing activity. It then selects the clip at the playhead in that activity's adapter and starts
 * the chosen screen for a result, with the task id as "bundle_key3". Neither option dismisses the
 * dialog; only the back icon and the root view do, and a null listener makes both options do
 * nothing.
 */
package com.syvavan.clip.module.ui.dialog

import R.ToastUtil
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import app.clip.ui.EditingCallback
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.databinding.DialogRedrawSelectionBinding
import com.syvavan.clip.module.ui.act.NewRedrawActivity
import com.syvavan.clip.module.ui.act.PartialRedrawActivity
import com.syvavan.clip.module.util.VideoUtils
import com.qiwu.app.base.dialog.BaseViewBindFullDialog
import app.clip.glue.EditingListenerHolder

/**
 * 选择重绘方式
 */
class RedrawSelectionDialog(context: Context) : BaseViewBindFullDialog<DialogRedrawSelectionBinding>(context) {
    var onRedrawSelectionListener: EditingCallback? = null

    override fun getRootViewBind(): DialogRedrawSelectionBinding {
        return DialogRedrawSelectionBinding.inflate(LayoutInflater.from(context))
    }

    override fun onCreate() {
        super.onCreate()
        initEvent()
    }

    override fun initView() {

    }

    override fun initData() {
    }

    override fun initEvent() {
        viewBinding?.run {
            rootView.setOnClickListener {
                dismiss()
            }

            ivBack.setOnClickListener {
                dismiss()
            }
            // llRedrawImage is nullable in the binding, so no listener is attached when the layout
            // has no such view.
            llRedrawImage?.setOnClickListener {
                val listener = onRedrawSelectionListener
                if (listener != null) {
                    // 整图重绘
                    val holder = listener as EditingListenerHolder
                    val intent = Intent(holder.act, NewRedrawActivity::class.java)
                    val bundle = Bundle()
                    val act = holder.act
                    val adapter = act.imgAdapter
                    adapter.selectClipAtPlayhead()
                    // Sends selectedIndex minus one with no clamp, so a selectedIndex of 3 sends 2
                    // and a selectedIndex of 0 sends -1.
                    bundle.putInt("bundle_key2", adapter.selectedIndex - 1)
                    bundle.putString("bundle_key3", act.mViewModel.channelInfo.taskId)
                    intent.putExtras(bundle)
                    // Both options use request code 1234567, so results for either return to
                    // holder.act under the same code.
                    holder.act.startActivityForResult(intent, 1234567)
                }
            }
            // Same nullable-view rule as llRedrawImage: nothing is attached when llRedrawSmear is
            // absent.
            llRedrawSmear?.setOnClickListener {
                val listener = onRedrawSelectionListener
                if (listener != null) {
                    // 涂抹局部重绘，仅支持图片
                    val holder = listener as EditingListenerHolder
                    val adapter = holder.act.imgAdapter
                    adapter.selectClipAtPlayhead()
                    var index = adapter.selectedIndex - 1
                    // Clamped at the low end, so a selectedIndex of 0 or 1 both read clipList[0],
                    // while a selectedIndex of 3 reads clipList[2].
                    if (index < 0) {
                        index = 0
                    }
                    val clip = holder.act.imgAdapter.clipList[index]
                    // Only paths that VideoUtils.isImageFile accepts open the smear editor; any
                    // other clip gets a toast and nothing starts.
                    if (!VideoUtils.isImageFile(clip.path)) {
                        ToastUtil.showToast("非图片无法进行局部重绘")
                    } else {
                        val intent = Intent(holder.act, PartialRedrawActivity::class.java)
                        val bundle = Bundle()
                        val act = holder.act
                        bundle.putParcelable("bundle_key2", clip)
                        bundle.putString("bundle_key3", act.mViewModel.channelInfo.taskId)
                        val currentAdapter = act.imgAdapter
                        // Selects the playhead clip again, and "current" gets the unclamped
                        // selectedIndex minus one, so it can be -1 even though the parcelled clip
                        // came from index 0.
                        currentAdapter.selectClipAtPlayhead()
                        bundle.putInt("current", currentAdapter.selectedIndex - 1)
                        // The editor's canvas size is passed along as the "width" and "height"
                        // extras.
                        bundle.putInt("width", act.canvasWidth)
                        bundle.putInt("height", act.canvasHeight)
                        intent.putExtras(bundle)
                        holder.act.startActivityForResult(intent, 1234567)
                    }
                }
            }

        }
    }
}
