/*
 * Shows a role list in a popup centred below an anchor view. The first show inflates the layout,
 * builds and shows the window, attaches a RoleSelectionAdapter and fills it, then calls
 * onPopupShown. Later shows redisplay the same window. show expects the instance to be a
 * CharacterSelectPopup.
 */
package app.clip.ui3

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.databinding.PopupChoseroleBinding
import com.syvavan.libcore.R
import com.cynevel.lib.Global
import app.clip.ui2.CharacterSelectPopup
import app.clip.ui2.RoleSelectionAdapter

/**
 * 将多个 popupWindow 存在相关的重复代码 进行抽取
 */
abstract class RolePopupWindow(val popupWidth: Int, var popupHeight: Int) {

    var binding: PopupChoseroleBinding? = null //: 对应你的 popup 布局文件
    lateinit var popupWindow: PopupWindow

    fun show(anchorView: View) {
        // For example, a 300 px anchor and a popupWidth of 200 give an offset of 50; a popup wider
        // than its anchor gets a negative offset.
        val xOffset = (anchorView.width - popupWidth) / 2
        // binding serves as the first-show flag, because popupWindow is only assigned in this
        // branch.
        if (binding == null) {
            val rolePopup = this as CharacterSelectPopup
            binding = PopupChoseroleBinding.inflate(LayoutInflater.from(rolePopup.context))
            // 2. 创建弹窗并配置属性
            popupWindow = PopupWindow(
                binding?.root,
                popupWidth,
                popupHeight
            ).apply {
                isOutsideTouchable = true   // 外部区域接收事件
                isFocusable = true          // 可获取焦点（接收事件）响应 返回键
                isTouchable = true          // 内容区域接收事件
                setBackgroundDrawable(ColorDrawable(0)) // 透明背景

                // 3. 显示弹窗（支持多种定位方式）
                showAsDropDown(
                    anchorView,  // 参考物
                    xOffset,// x轴复制水平居中
                    0     // y轴偏移量 anchorView.height 之下
                )
                // 设置动画（可直接使用系统预置动画）
                animationStyle = android.R.style.Animation_Dialog
            }

            // 初始化角色列表，未设置角色时使用默认角色
            if (rolePopup.binding != null) {
                rolePopup.roleAdapter = RoleSelectionAdapter()
                rolePopup.binding?.rvList?.layoutManager =
                    LinearLayoutManager(rolePopup.context, LinearLayoutManager.VERTICAL, false)
                rolePopup.binding?.rvList?.adapter = rolePopup.roleAdapter
            }
            val defaultRoles = ArrayList<Any>()
            defaultRoles.add(Speak("1", "角色1"))
            defaultRoles.add(Speak("2", "角色2"))
            defaultRoles.add(Speak("3", "角色3"))
            defaultRoles.add(Speak("4", "角色4"))
            // This is always four times dp_30, whatever list is shown. The window above was built
            // with the earlier value, so it keeps its size.
            rolePopup.popupHeight = defaultRoles.size * Global.getDimension(R.dimen.dp_30).toInt()
            // A non-null list is shown as it is, even when empty; only null falls back to the
            // placeholders.
            val roleList = rolePopup.items
            if (roleList != null) {
                rolePopup.roleAdapter?.setDataList(roleList)
            } else {
                rolePopup.roleAdapter?.setDataList(defaultRoles)
            }
            rolePopup.roleAdapter?.notifyDataSetChanged()

            onPopupShown()

        } else {
            // The adapter is not refreshed on later shows.
            popupWindow.showAsDropDown(
                anchorView,  // 参考物
                xOffset,// x轴复制水平居中
                0     // y轴偏移量 anchorView.height 之下
            )
        }
    }

    /**
     * 抽象方法，子类必须实现
     */
    abstract fun onPopupShown()
}
