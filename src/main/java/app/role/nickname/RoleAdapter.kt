/*
 * Lists Speak roles; each row shows the role name, its nickname and a rounded background in the
 * role's color. Tapping the row's look area reports the Speak to itemClickListener. Tapping the
 * nickname text or the role block opens RoleNicknameDialog2 prefilled with the current nickname. A
 * confirmed value is written back into the Speak and into that row's text in place, without any
 * list refresh.
 */
package app.role.nickname

import android.graphics.Color
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.databinding.DialogRoleNicknameModifyBinding
import com.syvavan.clip.module.view.RoundedLinearLayout
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class RoleAdapter : CommonAdapter<Any>() {

    /**
     * 点击回调
     */
    var itemClickListener: ((Speak) -> Unit)? = null

    override fun getItemView(type: Int): Any {
        return R.layout.item_role
    }

    override fun onItemViewConvert(holder: CommonViewHolder, data: Any?, position: Int) {
        val speak = data as Speak? ?: return
        // 显示角色名称文本
        holder.getTextView(R.id.tvRoleName).text = speak.speakName
        // 设置昵称文本
        val nickname = speak.speakNickName ?: speak.speakName
        // Example: a null speakNickName falls back to speakName through ?:, and an empty ""
        // nickname also falls back to speakName here.
        val tempnickname = if (TextUtils.isEmpty(nickname)) speak.speakName else nickname
        holder.getTextView(R.id.tvWorkText).text = tempnickname
        //设置背景圆角

        val rlLayout = holder.getView(R.id.llChoseRole) as RoundedLinearLayout

        // Color.parseColor throws IllegalArgumentException on a color string it cannot parse.
        rlLayout.setRoundedBackgroundColor(Color.parseColor(speak.color))
        // 点击事件
        holder.getView(R.id.llLookFragment).setOnClickListener {
            itemClickListener?.invoke(speak)
        }

        holder.getTextView(R.id.tvWorkText).setOnClickListener {
            onNicknameClick(speak,this,holder)
        }
        holder.getView(R.id.llChoseRole).setOnClickListener {
            onRoleClick(speak,this,holder)
        }
    }

    private fun onRoleClick(speak: Speak, adapter: RoleAdapter, holder: CommonViewHolder) {
        // A row whose speakId equals "无角色" opens no dialog.
        if (speak.speakId == "无角色") return
        adapter.showNicknameDialog(holder,speak)
    }

    private fun onNicknameClick(speak: Speak, adapter: RoleAdapter, holder: CommonViewHolder) {
        if (speak.speakId == "无角色") return
       adapter.showNicknameDialog(holder,speak)
    }


    /**
     * The adapter's context must be an AppCompatActivity, because the dialog is shown through its
     * supportFragmentManager.
     */
    fun showNicknameDialog(
        holder: CommonViewHolder,
        speak: Speak
    ) {
        val context = holder.itemView.context
        val dialog = RoleNicknameDialog2(context)

        // 设置初始昵称
        val initialNickname = speak.speakNickName ?: ""
        // Both the field and the input are set, because the binding may not exist yet. In that
        // case initView fills the input from initialNickname.
        dialog.initialNickname = initialNickname
        (dialog.binding as? DialogRoleNicknameModifyBinding)?.let {
            it.etNicknameInput.setText(initialNickname)
        }

        // 设置完成回调
        dialog.onNicknameConfirmed = { nickname ->
            applyNickname(speak , holder, nickname)
        }

        // 显示弹窗
        dialog.show(
            (this.context as AppCompatActivity).supportFragmentManager.beginTransaction(),
            "RoleNicknameModifyDialog"
        )
    }

    private fun applyNickname(
        model: Speak,
        holder: CommonViewHolder,
        nickname: String
    ) {

        // 更新数据
        model.speakNickName = nickname
        // 更新UI
        holder.getTextView(R.id.tvWorkText).text = nickname
    }
}
