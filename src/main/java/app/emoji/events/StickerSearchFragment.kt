/*
 * Shows sticker search results in a four-column grid backed by an EmojiToVideoViewModel shared
 * with the host activity. An IME search or done action, or a tap on the search icon, trims the
 * typed text, stores it in keyword, hides the keyboard and asks the view model to search. Results
 * return through searchEmojiResultLiveData into onSearchResult, which refills the adapter and
 * switches the search icon. A preview screen that returns result code 10002 with an "emoji" extra
 * hands that emoji to useHistoryEmoji.
 */
package app.emoji.events

import R.ToastUtil
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import app.clip.ui3.BaseBindingFragment
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.databinding.FragmentStickerSearchBinding
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.syvavan.libcore.util.KeyboardManager
import com.cynevel.basekotlinui.livedata.StateData

class StickerSearchFragment : BaseBindingFragment<FragmentStickerSearchBinding>() {

    /**
     * Obtained from the host activity's ViewModelProvider in onCreate, so fragments of that
     * activity share one instance; every use goes through a safe call.
     */
    var viewModel: EmojiToVideoViewModel? = null
    /**
     * Registered in bindListeners and stays null until then.
     */
    var previewLauncher: ActivityResultLauncher<Intent>? = null
    var adapter: StickerGridAdapter? = null
    /**
     * Holds the trimmed text of the most recent search request.
     */
    var keyword: String? = null
    var keyboardManager: KeyboardManager? = null

    override fun createBinding(): ViewBinding {
        return FragmentStickerSearchBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        adapter = StickerGridAdapter(false)

        // Four stickers per row.
        binding?.recyclerViewSticker?.setLayoutManager(GridLayoutManager(context, 4))
        binding?.recyclerViewSticker?.setAdapter(adapter)
        // The cast requires the fragment to be attached to a FragmentActivity; any other or null
        // context throws here.
        keyboardManager = KeyboardManager(context as FragmentActivity)
    }

    override fun bindListeners() {
        val binding = binding ?: return
        binding.etSearchKeyword.addTextChangedListener(SearchTextWatcher(this))

        // Both the "search" and the "done" IME actions start a search
        binding.etSearchKeyword.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                // Surrounding whitespace is trimmed, so "  cat " is searched as "cat"; an empty
                // field still sends an empty string.
                val searchKeyword = this.binding!!.etSearchKeyword.text.toString().trim()
                keyword = searchKeyword
                keyboardManager?.hideKeyboard(this.binding!!.etSearchKeyword)
                // Restores the normal icon, which onSearchResult may have switched to ic_search_n
                // after an empty or failed search.
                this.binding!!.ivSearch.setImageResource(ModuleResources.mipmap.ic_search)
                viewModel?.searchEmojiRes(searchKeyword)
                // Returning true consumes the action so the editor skips its default handling.
                return@setOnEditorActionListener true
            }
            // Every other action is left to the default handling.
            false
        }

        // A tap runs the same steps as the IME action.
        binding.ivSearch.setOnClickListener { v: View? ->
            val searchKeyword = this.binding!!.etSearchKeyword.text.toString().trim()
            keyword = searchKeyword
            keyboardManager?.hideKeyboard(this.binding!!.etSearchKeyword)
            this.binding!!.ivSearch.setImageResource(ModuleResources.mipmap.ic_search)
            viewModel?.searchEmojiRes(searchKeyword)
        }
        adapter?.listener = StickerSearchCallback(this)
        // Registration has to happen before the fragment reaches STARTED, so bindListeners must
        // run early in the lifecycle.
        previewLauncher = registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == 10002) {
                val emoji = result.data?.getParcelableExtra<CardEmojiData>("emoji")
                if (emoji != null) {
                    viewModel?.useHistoryEmoji(emoji)
                }
            }
        }
    }

    override fun observeData() {
        // The fragment itself is the lifecycle owner, so the subscription follows the fragment's
        // lifecycle rather than its view's.
        viewModel?.searchEmojiResultLiveData?.observe(this, FunctionObserver(this::onSearchResult))
    }

    private fun onSearchResult(data: StateData<List<CardEmojiData>>) {
        // A success with null data returns without touching the UI; an empty list clears the grid
        // and shows ic_search_n, and a non-empty list is copied into a MutableList for the
        // adapter.
        if (data.isSuccess) {
            val list = data.data ?: return
            if (list.isEmpty()) {
                binding!!.ivSearch.setImageResource(ModuleResources.mipmap.ic_search_n)
                adapter?.setDataList(null)
            } else {
                binding!!.ivSearch.setImageResource(ModuleResources.mipmap.ic_search)
                adapter?.setDataList(list.toMutableList())
            }
            adapter?.notifyDataSetChanged()
        } else {
            binding!!.ivSearch.setImageResource(ModuleResources.mipmap.ic_search_n)
            adapter?.setDataList(null)
            adapter?.notifyDataSetChanged()
            ToastUtil.showToast(data.error)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the view model is already set before the base class's
        // own setup runs.
        viewModel = ViewModelProvider(
            context as FragmentActivity
        ).get<EmojiToVideoViewModel>(EmojiToVideoViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun loadArguments() {
    }
}
