/*
 * Binds BottomMenu items into rows of the adapter_bottommenu layout, showing each item's name and
 * icon, and passes a tap on a row to the onItemClick handler.
 */
package app.editing.callback

import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.BottomMenu
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class BottomMenuAdapter : CommonAdapter<Any>() {

    var onItemClick: ((BottomMenu) -> Unit)? = null

    override fun getItemView(item: Int): Any {
        return R.layout.adapter_bottommenu
    }

    override fun onItemViewConvert(holder: CommonViewHolder?, itemData: Any?, index: Int) {

        // A null item skips binding. An item of any other type makes this cast throw.
        val bottomMenu = itemData as BottomMenu? ?: return
        holder?.getTextView(R.id.tv_name)?.text = bottomMenu.name
        holder?.getImageView(R.id.iv_icon)?.setImageResource(bottomMenu.res)
        holder?.itemView?.setOnClickListener {
            onItemClick?.invoke(bottomMenu)
        }

    }


}
