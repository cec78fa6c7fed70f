package app.music.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

// 添加占位项ViewHolder
class SrtPlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    // 占位项不需要任何特殊处理
}
