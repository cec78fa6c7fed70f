/*
 * Shows emoji cards in a grid, optionally with an upload tile at index 0, and supports a
 * multi-select mode. When uploads are shown, setDataList puts a blank placeholder in front, so
 * bound positions and selectedMap keys index that padded list. In selection mode a click toggles
 * the card's selection; otherwise it reports the emoji to the listener. Long clicks and the upload
 * tile call other listener methods. getSelectedEmojis maps the selected positions back to the
 * bound data.
 */
package app.emoji.events

import android.view.View
import android.widget.ImageView
import R.ScreenUtil
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.imageloader.ThunderImageLoader
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class StickerGridAdapter(
    private val showUpload: Boolean
) : CommonAdapter<CardEmojiData>() {
    /**
     * When true, each card shows a select icon and clicks toggle selectedMap instead of reporting
     * the emoji. Callers set it and redraw the list themselves.
     */
    var selectionMode: Boolean = false

    /**
     * Keys are adapter positions, not emoji ids, so a key refers to whatever item sits at that
     * position. A false value counts as unselected.
     */
    val selectedMap: HashMap<Int, Boolean> = hashMapOf()

    var listener: EmojiCardListener? = null
    override fun getItemView(position: Int): Int = R.layout.item_sticker_grid
    override fun setDataList(datas: MutableList<CardEmojiData>?) {
        val newDatas = mutableListOf<CardEmojiData>()
        if (showUpload) {
            // Blank placeholder that the upload tile binds to; with showUpload true, real emojis
            // start at index 1.
            newDatas.add(CardEmojiData())
        }
        if (datas != null) {
            newDatas.addAll(datas)
        }
        super.setDataList(newDatas)
    }

    override fun onItemViewConvert(holder: CommonViewHolder?, data: CardEmojiData?, position: Int) {
        if (holder == null || data == null) {
            return
        }
        val ivStickerImage = holder.getView(R.id.ivStickerImage) as ImageView
        val ivUploadIcon = holder.getView(R.id.ivUploadIcon) as ImageView
        val ivSelectIcon = holder.getImageView(R.id.ivSelectIcon)
        // The upload tile returns early, so it keeps its visibility settings and gets no
        // long-click handler here.
        if (position == 0 && showUpload) {
            ivStickerImage.visibility = View.GONE
            ivUploadIcon.visibility = View.VISIBLE
            ivSelectIcon.visibility = View.GONE
            holder.itemView.setOnClickListener {
                onUploadClick(it)
            }
            return
        }
        ivStickerImage.visibility = View.VISIBLE
        ivUploadIcon.visibility = View.GONE
        ThunderImageLoader.create(ivStickerImage).loadCenterCropRound(data.url, ScreenUtil.dpToPx(context, 6f))
        if (selectionMode) {
            ivSelectIcon.visibility = View.VISIBLE
            // A missing key reads as null and shows the unselected icon.
            if (selectedMap[position] == true) {
                ivSelectIcon.setImageResource(R.mipmap.icon_emoji_select_p)
            } else {
                ivSelectIcon.setImageResource(R.mipmap.icon_emoji_select_n)
            }
        } else {
            ivSelectIcon.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            onItemClick(position, data, it)
        }
        holder.itemView.setOnLongClickListener {
            onItemLongClick(it)
        }
    }

    fun getSelectedEmojis(): ArrayList<CardEmojiData> {
        val selectedEmojis = arrayListOf<CardEmojiData>()
        selectedMap.forEach { (k, v) ->
            if (v) {
                // data is the padded list, so k selects the same item that was shown at the
                // clicked position.
                val emoji = data[k]
                selectedEmojis.add(emoji)
            }
        }
        return selectedEmojis
    }

    private fun onUploadClick(view: View) {
        listener?.onDismiss()
    }

    private fun onItemLongClick(view: View): Boolean {
        listener?.onRefresh()
        return true
    }

    private fun onItemClick(position: Int, emoji: CardEmojiData, view: View) {
        if (selectionMode) {
            // A missing or false entry becomes true, and a true entry becomes false. For example,
            // two clicks at position 3 leave selectedMap[3] = false.
            selectedMap[position] = selectedMap[position] != true
            notifyItemChanged(position)
        } else {
            listener?.onItemSelected(emoji)
        }
    }
}
