/*
 * Looks up a name label, a progress bar and a root view once, when the holder is built. The
 * lookups run in order, so if one throws, that view and the ones after it stay null. Every field
 * must therefore be null-checked before use.
 */
package textwatermark

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R

/**
 * 带名称文本和加载进度条的列表项
 */
class LoadingItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val nameText: TextView?

    val loadingBar: ProgressBar?

    val rootView: View?

    init {
        var name: TextView? = null
        var loading: ProgressBar? = null
        var root: View? = null
        try {
            name = itemView.findViewById<TextView?>(R.id.text_name)
            loading = itemView.findViewById<ProgressBar?>(R.id.img_loading)
            root = itemView.findViewById<View?>(R.id.view_root)
        } catch (ignored: Exception) {
        }
        nameText = name
        loadingBar = loading
        rootView = root
    }
}
