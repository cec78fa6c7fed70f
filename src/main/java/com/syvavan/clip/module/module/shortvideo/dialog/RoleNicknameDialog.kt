/*
 * Shows a full-screen list of Speak entries and passes the one the user taps back through
 * onNicknameSelectListener, then closes. onCreate runs initView, initData and initEvent in that
 * order, because the lateinit adapter must exist before data is loaded or its click listener is
 * set. setData may be called before or after creation: the list is kept in speakList and pushed to
 * the adapter only once viewBinding is non-null.
 */
package com.syvavan.clip.module.module.shortvideo.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import app.role.nickname.SpeakNicknameAdapter
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.databinding.DialogRoleNicknameBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

class RoleNicknameDialog(context: Context) :
    BaseViewBindFullDialog<DialogRoleNicknameBinding>(context) {

    lateinit var nicknameAdapter: SpeakNicknameAdapter  // 昵称专用的适配器
    /**
     * Keeps a list given before the view exists so initData can load it later; null means nothing
     * has been set yet.
     */
    private var speakList: List<Speak>? = null
    var onNicknameSelectListener: ((Speak) -> Unit)? = null  // 昵称选中回调

    override fun initData() {
        if (viewBinding == null) return
        speakList?.let {
            nicknameAdapter.setDataList(it)
            nicknameAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Root, close and confirm taps all just dismiss; only tapping an item reports a selection to
     * the caller.
     */
    override fun initEvent() {
        if (viewBinding == null) return

        // 根布局点击取消
        viewBinding!!.rootView.setOnClickListener {
            dismiss()
        }

        // 关闭按钮点击
        viewBinding!!.ivClose.setOnClickListener {
            dismiss()
        }

        // 确定按钮点击
        viewBinding!!.btnConfirm.setOnClickListener {
            dismiss()
        }

        // 列表项点击 - 返回选中的 Speak
        nicknameAdapter.itemClickListener = { speak ->
            onNicknameSelectListener?.invoke(speak)
            dismiss()
        }
    }

    /**
     * Must run before initData and initEvent, which read the lateinit adapter and would throw if
     * it were still unset.
     */
    override fun initView() {
        if (viewBinding == null) return

        // 初始化 RecyclerView
        nicknameAdapter = SpeakNicknameAdapter()  // 使用昵称专用适配器
        viewBinding?.rvNickname?.layoutManager = LinearLayoutManager(context)
        viewBinding?.rvNickname?.adapter = nicknameAdapter
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initData()
        initEvent()
    }

    /**
     * 设置数据
     */
    fun setData(speaks: List<Speak>) {
        this.speakList = speaks
        // Before creation the adapter may not exist yet, so the list is only stored here and
        // initData applies it later.
        if (viewBinding != null) {
            nicknameAdapter.setDataList(speaks)
            nicknameAdapter.notifyDataSetChanged()
        }
    }

    override fun getRootViewBind(): DialogRoleNicknameBinding {
        return DialogRoleNicknameBinding.inflate(LayoutInflater.from(context))
    }
}
