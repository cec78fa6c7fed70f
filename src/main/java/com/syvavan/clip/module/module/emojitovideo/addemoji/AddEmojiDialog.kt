/*
 * A full-screen dialog for picking an emoji, holding the search, upload and history sticker
 * fragments in a pager that has swiping turned off, so tab clicks alone move between pages through
 * selectTab. It takes the EmojiToVideoViewModel scoped to the host activity and watches its
 * userEmojiLiveData. While loading, it shows a LoadingDialog. On success, it passes the
 * CardEmojiData to onEmojiAddListener and closes. On error, it shows a toast. The view model has
 * to be assigned before initData runs, because initData reads it.
 */
package com.syvavan.clip.module.module.emojitovideo.addemoji

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.clip.ui3.BaseBindingFragment
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.databinding.DialogAddEmojiBinding
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.qiwu.app.base.dialog.BaseViewBindFullDialog
import com.cynevel.basekotlinui.livedata.StateData
import app.emoji.events.FragmentListAdapter
import app.emoji.events.StickerHistoryFragment
import app.emoji.events.StickerSearchFragment
import app.emoji.events.StickerUploadFragment
import R.ToastUtil

class AddEmojiDialog(context: FragmentActivity)
    : BaseViewBindFullDialog<DialogAddEmojiBinding>(context) {

    var onEmojiAddListener: ((CardEmojiData)-> Unit)? = null
    /**
     * Set in onCreate from a provider scoped to the host activity, so it is the same instance any
     * other ViewModelProvider on that activity returns.
     */
    var viewModel: EmojiToVideoViewModel? = null
    /**
     * List order sets the tab indices that selectTab uses: 0 is search, 1 is upload, 2 is history.
     */
    val fragments: List<BaseBindingFragment<out ViewBinding>> = listOf(
        StickerSearchFragment(),
        StickerUploadFragment(),
        StickerHistoryFragment()
    )

    /**
     * Lazy, so the colors are read from resources on the first selectTab call rather than when the
     * dialog is built.
     */
    private val selected: Int by lazy { loadSelectedColor(context) }
    private val normal: Int by lazy { loadNormalColor(context) }

    private fun loadSelectedColor(context: Context): Int {
        return ContextCompat.getColor(context, R.color.photoed_text_selected)
    }

    private fun loadNormalColor(context: Context): Int {
        return ContextCompat.getColor(context, com.syvavan.libcore.R.color.text_weak)
    }

    /**
     * The view model is fetched first because initData dereferences it to register the observer.
     */
    override fun onCreate() {
        viewModel = ViewModelProvider(context as FragmentActivity)
            .get(EmojiToVideoViewModel::class.java)

        super.onCreate()

        initView()
        initData()
        initEvent()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    override fun initEvent() {
        getViewBinding()?.let { binding ->
            binding.rootView.setOnClickListener {
                onCloseClick(it)
            }

            binding.tvTabSearch?.setOnClickListener {
                onSearchTabClick(it)
            }

            binding.tvTabUpload?.setOnClickListener {
                onUploadTabClick(it)
            }

            binding.tvTabHistory?.setOnClickListener {
                onHistoryTabClick(it)
            }
        }
    }

    private fun onHistoryTabClick(view: View) {
        selectTab(2)
    }

    private fun onUploadTabClick(view: View) {
        selectTab(1)
    }

    /**
     * For example, selectTab(1) gives the upload tab the selected color and the other two the
     * normal color, then jumps the pager to page 1 with no animation. Tab colors are not set until
     * the first tab click.
     */
    private fun selectTab(i: Int) {
        getViewBinding()?.let {binding ->
            binding.tvTabSearch?.setTextColor(if(i == 0) selected else normal)
            binding.tvTabUpload?.setTextColor(if(i == 1) selected else normal)
            binding.tvTabHistory?.setTextColor(if(i == 2) selected else normal)
            binding.viewPagerSticker.setCurrentItem(i, false)
        }
    }

    private fun onSearchTabClick(view: View) {
        selectTab(0)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * One LoadingDialog is created here and reused for every state the observer receives. The
     * observer is bound to the activity's lifecycle, so it stays registered while the activity
     * lives, whether or not this dialog is showing.
     */
    override fun initData() {
        val loadingDialog = LoadingDialog(context)
        viewModel?.userEmojiLiveData?.observe(context as FragmentActivity) {
            onUserEmojiStateChanged(loadingDialog, it)
        }
    }

    override fun initView() {
        getViewBinding()?.let { binding ->
            binding.viewPagerSticker?.let {
                it.adapter = FragmentListAdapter(context as FragmentActivity, fragments)
            }
            // Turning off user input stops swiping, so pages change only through the tab click
            // handlers.
            binding.viewPagerSticker.isUserInputEnabled = false
        }
    }

    override fun getRootViewBind(): DialogAddEmojiBinding {
        return DialogAddEmojiBinding.inflate(LayoutInflater.from(context))
    }

    private fun onUserEmojiStateChanged(loadingDialog: LoadingDialog, data: StateData<CardEmojiData>) {
        if (data.isLoading) {
            if (!loadingDialog.isShow) {
                loadingDialog.show()
            }
            // A null or empty loading text keeps whatever text the loading dialog already shows.
            data.loadingText?.let {
                if (it.isNotEmpty()) {
                    loadingDialog.setText(it)
                }
            }

        } else if (data.isSuccess) {
            loadingDialog.dismiss()
            // A success state with null data closes the loading dialog but leaves this dialog open
            // and does not call the listener.
            val dataList: CardEmojiData =
                data.data ?: return

            onEmojiAddListener?.let {
                it(dataList)
            }
            // This dialog is closed only after the listener has received the data.
            dismiss()
        } else if (data.isError){
            loadingDialog.dismiss()
            ToastUtil.showToast(data.error)
        }
    }
}
