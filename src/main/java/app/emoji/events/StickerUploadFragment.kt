/*
 * Shows the user's uploaded stickers in a four-column grid, using an adapter built with true, and
 * lets them delete a selection. onCreate takes the activity-scoped EmojiToVideoViewModel,
 * loadArguments requests the uploaded list, and localEmojiLiveDataData feeds it back into the
 * adapter. UploadCallback, as the adapter listener, opens a preview or switches the grid into
 * selection mode and shows the delete icon. The delete click sends the chosen emojis to the view
 * model and then leaves selection mode.
 */
package app.emoji.events

import app.shortvideo.coroutines.FunctionObserver

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import app.clip.ui3.BaseBindingFragment
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.databinding.FragmentStickerUploadBinding
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.cynevel.basekotlinui.livedata.StateData

class StickerUploadFragment : BaseBindingFragment<FragmentStickerUploadBinding>() {
    /**
     * Launched by UploadCallback.onItemSelected to open the preview screen.
     */
    var previewLauncher: ActivityResultLauncher<Intent>? = null

    var adapter: StickerGridAdapter? = null
    var viewModel: EmojiToVideoViewModel? = null

    override fun createBinding(): ViewBinding {
        return FragmentStickerUploadBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        // With a null binding all setup is skipped and adapter stays null.
        val binding = binding ?: return
        // 上传
        adapter = StickerGridAdapter(true)
        binding.recyclerViewSticker.setLayoutManager(GridLayoutManager(context, 4))
        binding.recyclerViewSticker.setAdapter(adapter)
    }

    override fun bindListeners() {
        val binding = binding ?: return
        adapter?.listener = UploadCallback(this)
        binding.ivDelete.setOnClickListener {
            // A null or empty selection skips the delete request, but selection mode is still left
            // and the icon hidden.
            val selectedEmojis = adapter?.getSelectedEmojis()
            if (!selectedEmojis.isNullOrEmpty()) {
                viewModel?.deleteUploadedEmoji(selectedEmojis)
            }
            adapter?.let {
                // Reverses the state that UploadCallback.onRefresh sets when it enters selection
                // mode.
                it.selectedMap.clear()
                it.selectionMode = false
                it.notifyDataSetChanged()
            }
            this.binding!!.ivDelete.visibility = View.GONE
        }
        previewLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()    ) { result: ActivityResult ->
            if (result.resultCode == 10002) {
                val emoji = result.data?.getParcelableExtra<CardEmojiData>("emoji")
                if (emoji != null) viewModel?.useHistoryEmoji(emoji)
            }
        }
    }

    override fun observeData() {
        viewModel?.localEmojiLiveDataData?.observe(this, FunctionObserver(this::onLocalEmojiResult))
    }

    private fun onLocalEmojiResult(data: StateData<*>) {
        // Loading states are ignored, so the grid keeps its previous list.
        if (data.isLoading) {
            return
        }

        if (data.isSuccess) {
            // Unchecked cast: data must be a MutableList of CardEmojiData or null, and null goes
            // straight to setDataList.
            adapter?.setDataList(data.data as MutableList<CardEmojiData>?)
            adapter?.notifyDataSetChanged()
        } else {
            data.isError
        }
    }

    override fun loadArguments() {
        // Starts the fetch; the list arrives through localEmojiLiveDataData.
        viewModel?.getUploadedEmojis()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(context as FragmentActivity).get<EmojiToVideoViewModel>(EmojiToVideoViewModel::class.java)
        super.onCreate(savedInstanceState)
    }
}
