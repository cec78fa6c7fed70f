/*
 * Binds Child items into the item_nickname layout, showing each name and reporting a tap on the
 * row through an optional callback that the owner sets.
 */
package app.role.nickname

import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.httpbean.Child
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class NicknameAdapter : CommonAdapter<Any>() {

    /**
     * 点击回调
     */
    var itemClickListener: ((Child) -> Unit)? = null

    override fun getItemView(type: Int): Any {
        return R.layout.item_nickname
    }

    override fun onItemViewConvert(holder: CommonViewHolder, data: Any?, position: Int) {
        // A null item returns early and leaves the row unbound.
        val child = data as Child? ?: return
        // 显示昵称文本
        holder.getTextView(R.id.tvNickname).text = child.name

        // 点击事件
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(child)
        }
    }
}
