/*
 * Lists the user's emoji history in a four-column grid backed by an EmojiToVideoViewModel taken
 * from the activity's ViewModelProvider. loadArguments requests the history, and results arrive
 * through historyEmojiLiveData to refill the adapter. Tapping an emoji opens a preview activity;
 * only result code 10002 with a returned emoji leads to useHistoryEmoji. In multi-select mode, the
 * delete button removes all selected emojis at once and returns the grid to normal mode.
 */
package app.emoji.events

import app.shortvideo.coroutines.FunctionObserver

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import app.clip.ui3.BaseBindingFragment
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.databinding.FragmentStickerHistoryBinding
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.cynevel.basekotlinui.livedata.StateData

class StickerHistoryFragment : BaseBindingFragment<FragmentStickerHistoryBinding>() {
    var pickEmojiLauncher: ActivityResultLauncher<Intent>? = null
    private var viewModel: EmojiToVideoViewModel? = null
    override fun createBinding(): ViewBinding {
        return FragmentStickerHistoryBinding.inflate(layoutInflater)
    }

    var adapter: StickerGridAdapter? = null

    override fun initViews() {
        // With false there is no upload tile, so grid positions match history list indices.
        adapter = StickerGridAdapter(false)
        binding?.recyclerViewSticker?.layoutManager = GridLayoutManager(context, 4)
        binding?.recyclerViewSticker?.adapter = adapter
    }

    override fun observeData() {
        viewModel?.historyEmojiLiveData?.observe(viewLifecycleOwner, FunctionObserver {
            onHistoryChanged(it)
        })
    }

    override fun loadArguments() {
        viewModel?.getEmojiHistory()
    }

    override fun bindListeners() {
        adapter?.listener = StickerHistoryCallback(this)
        binding!!.ivDelete.setOnClickListener(this::onDeleteClick)
        // The launcher is registered in this hook and stays null until it runs, so taps before
        // that launch nothing.
        pickEmojiLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onPickResult(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so it is already set for anything the base class calls
        // while creating the fragment.
        viewModel = ViewModelProvider(requireActivity()).get(EmojiToVideoViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    private fun onDeleteClick(view: View) {
        // Read before the map is cleared below. A null adapter or an empty selection skips
        // deletion but still leaves selection mode and hides the button.
        val selectedEmojis = adapter?.getSelectedEmojis()
        if (!selectedEmojis.isNullOrEmpty()) {
            viewModel?.deleteHistoryEmoji(selectedEmojis)
        }
        adapter?.apply {
            selectedMap.clear()
            selectionMode = false
            notifyDataSetChanged()
        }
        binding!!.ivDelete.visibility = View.GONE
    }

    private fun onPickResult(result: ActivityResult) {
        if (result.resultCode == 10002) {
            // Only a non-null CardEmojiData under the "emoji" extra is used; anything else is
            // ignored.
            val emoji = result.data?.getParcelableExtra<CardEmojiData>("emoji")
            if (emoji != null) {
                viewModel?.useHistoryEmoji(emoji)
            }
        }
    }

    private fun onHistoryChanged(data: StateData<*>) {
        if (data.isSuccess) {
            // Unchecked cast of the success payload; a null payload leaves the grid unchanged.
            val list = data.data as MutableList<CardEmojiData>?
            if (list != null) {
                adapter?.setDataList(list)
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
