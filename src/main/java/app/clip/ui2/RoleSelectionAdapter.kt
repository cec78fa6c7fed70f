/*
 * Lists Speak roles by name, one row each, and reports the tapped role through onSpeakSelected for
 * the caller to act on.
 */
package app.clip.ui2

import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.Speak
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class RoleSelectionAdapter : CommonAdapter<Any>() {
    var onSpeakSelected: ((Speak) -> Unit)? = null

    override fun getItemView(position: Int): Any = R.layout.item_character_selection

    override fun onItemViewConvert(holder: CommonViewHolder?, t: Any?, position: Int) {
        // A non-null item that is not a Speak throws on this cast; null items are ignored by
        // bindSpeak.
        bindSpeak(holder, t as Speak?)
    }

    fun bindSpeak(holder: CommonViewHolder?, speak: Speak?) {
        if (holder == null || speak == null) return
        holder.getTextView(R.id.tvRoleName).text = speak.speakName
        // Each click passes the exact Speak bound to that row, not one looked up by position.
        holder.itemView.setOnClickListener {
            onSpeakSelected?.invoke(speak)
        }
    }
}
