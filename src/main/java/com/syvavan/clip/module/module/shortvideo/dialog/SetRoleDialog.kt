/*
 * Shows a full-screen list of roles from a map of Speak entries keyed by speakId, lets the user
 * add roles through a nickname dialog, and reports a tapped role through
 * onCharacterSelectListener. onCreate runs initView, initData and initEvent in that order so the
 * lateinit adapter exists before it is used. The map passed to setSpeakMap is held by reference,
 * not copied, and new roles are written straight into it, so the caller's map sees every addition.
 */
package com.syvavan.clip.module.module.shortvideo.dialog

import android.app.Activity
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.role.nickname.RoleAdapter
import app.role.nickname.RoleNicknameDialog2
import color.RoleColors
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.databinding.DialogSetRoleBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog
import R.ToastUtil

class SetRoleDialog(context: Activity) : BaseViewBindFullDialog<DialogSetRoleBinding>(context) {

    /**
     * Null until setSpeakMap is called; the add button reads it with !!, so a map must be set
     * before that button is tapped.
     */
    private var speakMap: HashMap<String, Speak>? = null
    lateinit var characterAdapter: RoleAdapter

    /**
     * Reapplies a map that was set before the view existed; setSpeakMap itself checks for a
     * binding.
     */
    override fun initData() {
        speakMap?.let {
            setSpeakMap(it)
        }
    }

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

        // 添加角色按钮点击
        viewBinding!!.btnAddCharacter.setOnClickListener {
            if (speakMap!!.size > 10) {
                ToastUtil.showToast("最多添加10个角色")
                return@setOnClickListener
            }
            // 创建并显示昵称修改对话框
            val modifyDialog = RoleNicknameDialog2(context)
            // Runs only when the nickname dialog confirms; the id is the map size before insertion
            // and the label uses the same count, so with three roles the new one gets id "3".
            modifyDialog.onNicknameConfirmed = { nickname ->
                // 添加新的Speak角色
                val newSpeak = Speak(
                    speakMap!!.size.toString(),
                    "角色" + (speakMap?.size ?: 0),
                    nickname
                )
                speakMap!![newSpeak.speakId] = newSpeak
                val roleColors = RoleColors.roleColors
                val colorIndex = (speakMap!!.size - 2) % roleColors.size
                newSpeak.color = roleColors[colorIndex]
                // 更新适配器
                characterAdapter.addData(newSpeak)
                characterAdapter.notifyDataSetChanged()
            }

            // The cast requires the dialog's context to be an AppCompatActivity, although the
            // constructor only asks for an Activity.
            modifyDialog.show((context as AppCompatActivity).supportFragmentManager.beginTransaction(), "RoleNicknameModifyDialog")
        }

        // 列表项点击
        characterAdapter.itemClickListener = { speak ->
            // 角色选择
            onCharacterSelectListener?.invoke(speak)
        }
    }

    /**
     * Creates the adapter that initData, initEvent and setSpeakMap rely on, so it has to run
     * first.
     */
    override fun initView() {
        if (viewBinding == null) return

        // 初始化RecyclerView
        characterAdapter = RoleAdapter()
        viewBinding?.rvCharacterList?.layoutManager = LinearLayoutManager(context)
        viewBinding?.rvCharacterList?.adapter = characterAdapter
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initData()
        initEvent()
    }

    override fun getRootViewBind(): DialogSetRoleBinding {
        return DialogSetRoleBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * 设置角色数据
     */
    fun setSpeakMap(speakMap: HashMap<String, Speak>) {
        this.speakMap = speakMap
        // Without a binding the adapter may not exist yet, so the map is only stored until
        // initData runs.
        if (viewBinding != null) {
            // 更新UI
            characterAdapter.setDataList(speakMap.values.toList())
            // Rebuilds the whole list from the map's values in HashMap iteration order, which does
            // not follow insertion or id order.
            characterAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Set by the caller; it fires on an item tap without closing this dialog.
     */
    var onCharacterSelectListener: ((Speak) -> Unit)? = null
}
