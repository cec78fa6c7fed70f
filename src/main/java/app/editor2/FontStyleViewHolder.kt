/*
 * Holds the outlined text view that previews one font style item, looked up once when the item is
 * inflated.
 */
package app.editor2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R
import com.syvavan.photoedit.widget.StrokeTextView

class FontStyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: StrokeTextView = itemView.findViewById<StrokeTextView>(R.id.txt)
}
