/*
 * Wraps an item view with no extra fields; TimelineSrtAdapter uses it for its placeholder rows.
 */
package app.music.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
