/*
 * Plain view holder that binds nothing beyond the wrapped item view.
 */
package app.music.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView)
