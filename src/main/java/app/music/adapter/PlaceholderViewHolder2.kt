package app.music.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// 定义空的 ViewHolder
class PlaceholderViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView)
