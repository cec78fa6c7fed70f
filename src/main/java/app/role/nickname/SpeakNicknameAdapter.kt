/*
 * Binds Speak items into item_nickname2. Each row shows the first non-null of nickname, name and
 * id, over a rounded background in the role's color. Row taps are reported through
 * itemClickListener.
 */
package app.role.nickname

import android.graphics.Color
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.view.RoundedLinearLayout
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class SpeakNicknameAdapter : CommonAdapter<Any>() {

    /**
     * 点击回调
     */
    var itemClickListener: ((Speak) -> Unit)? = null

    override fun getItemView(type: Int): Any {
        return R.layout.item_nickname2
    }

    override fun onItemViewConvert(holder: CommonViewHolder, data: Any?, position: Int) {
        val speak = data as Speak? ?: return
        // 显示角色昵称文本
        holder.getTextView(R.id.tvNickname).text = speak.speakNickName ?:
            speak.speakName ?:
            speak.speakId

        // 设置item项背景色为角色对应的颜色，未设置时为白色
        val color = speak.color ?: "#FFFFFF"
        val rlLayout = holder.getView(R.id.llChoseRole) as RoundedLinearLayout


        // Only a null color falls back to white; a non-null string that Color.parseColor cannot
        // read throws.
        rlLayout.setRoundedBackgroundColor(Color.parseColor(color))
        // 点击事件
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(speak)
        }
    }
}
