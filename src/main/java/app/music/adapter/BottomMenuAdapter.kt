/*
 * Shows a fixed list of bottom-menu entries, each row a title and an icon drawable, and reports
 * taps to the caller. Rows are inflated from one layout and bound by position from the list passed
 * in. Each tap goes through a debouncer before onItemSelected runs.
 */
package app.music.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.ClickDebouncer
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.BottomMenu

class BottomMenuAdapter(
    private val context: Context,
    private val items: List<BottomMenu>,
    val onItemSelected: (String) -> Unit,
) : RecyclerView.Adapter<BottomMenuViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomMenuViewHolder {

        val v = LayoutInflater.from(context)
            .inflate(ModuleResources.layout.adapter_bottommenu, parent, false)
        return BottomMenuViewHolder(v)
    }

    override fun onBindViewHolder(holder: BottomMenuViewHolder, position: Int) {
        val item = items[position]

        holder.title.text = item.name
        holder.icon.setImageResource(item.res)

        // 500ms 内的重复点击被忽略
        ClickDebouncer.setDebouncedClickListener(500L, {
            // Only the item's key reaches the callback, so the caller picks the action by key, not
            // by row position.
            onItemSelected(item.key)
        }, holder.itemView)

    }

}
