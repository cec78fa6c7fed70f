/*
 * Shows each bottom menu entry as a row with its name and icon, and reports a tapped entry through
 * onMenuSelected.
 */
package app.clip.ui2

import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.BottomMenu
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class BottomMenuAdapter : CommonAdapter<Any>() {
    var onMenuSelected: ((BottomMenu) -> Unit)? = null

    override fun getItemView(position: Int): Any = R.layout.item_deduplication_footer

    override fun onItemViewConvert(holder: CommonViewHolder?, t: Any?, position: Int) {
        // Every item is cast to BottomMenu, so a non-null item of another type throws here; a null
        // item is skipped by bindMenu.
        bindMenu(holder, t as BottomMenu?)
    }

    fun bindMenu(holder: CommonViewHolder?, menu: BottomMenu?) {
        if (holder == null || menu == null) return
        holder.getTextView(R.id.tv_name).text = menu.name
        holder.getImageView(R.id.iv_icon).setImageResource(menu.res)
        // The listener captures this row's menu, and onMenuSelected is read at click time, so a
        // callback set after binding still fires.
        holder.itemView.setOnClickListener {
            onMenuSelected?.invoke(menu)
        }
    }
}
