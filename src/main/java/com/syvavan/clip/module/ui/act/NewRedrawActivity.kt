/*
 * Shows a work's images as swipeable pages, one NewRedrawFragment per image, with tabs named by
 * position, and hands edit results back to the caller. initData reads the work id and start page
 * from the intent and observes WorkInfoViewModel's load state in onDraftStateChanged. That method
 * shows or hides loading and, on success, rebuilds the pager and jumps to the start page. Save
 * returns reDrawDataMap and initialPage with RESULT_OK, while back only finishes.
 */
package com.syvavan.clip.module.ui.act

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.model.NewRedrawFragment
import app.util.ClickDebouncer
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.databinding.ActRedrawBinding
import com.syvavan.clip.module.ui.viewmodel.WorkInfoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import R.ToastUtil
import app.clip.glue.PageFragmentAdapter
import app.clip.glue.RedrawPageChangeListener
import app.clip.glue.RedrawTabListener
import app.video.editing.ReDrawBean

class NewRedrawActivity : BaseActivity<ActRedrawBinding>() {

    val tag5: String = "NewRedrawActivity"
    var cartoonDraft: CartoonDraft? = null
    var initialPage: Int = DEFAULT_PAGE
    lateinit var adapter: PageFragmentAdapter
    /**
     * Returned whole by saveAndFinish; putExtra accepts the HashMap as a Serializable.
     */
    val reDrawDataMap: HashMap<Int, ReDrawBean> = hashMapOf<Int, ReDrawBean>()

    private lateinit var workInfoViewModel: WorkInfoViewModel

    override fun createViewBinding(): ActRedrawBinding {
        return ActRedrawBinding.inflate(layoutInflater)
    }

    override fun initData() {
        val extras = intent.extras
        // Missing extras or a missing "bundle_key3" stop here, so nothing loads and the pager
        // keeps its initial content.
        if (extras == null) return
        val workId = extras.getString("bundle_key3") ?: return
        workInfoViewModel.loadWorkInfo(workId).observe(this, ::onDraftStateChanged)
        // getInt gives 0 when the key is absent.
        initialPage = extras.getInt("bundle_key2")

        LogUtil.i(tag5, "cartoonDraft:${GsonUtil.toJson(cartoonDraft)}")
    }

    override fun initListener() {
        ClickDebouncer.setDebouncedClickListener(500L, ::onBackClicked, viewBinding.ivBack)
        ClickDebouncer.setDebouncedClickListener(500L, ::saveAndFinish, viewBinding.btnSave)
        viewBinding.tabLayout.addOnTabSelectedListener(RedrawTabListener(this))
        viewBinding.page.registerOnPageChangeCallback(
            RedrawPageChangeListener(this)
        )
    }

    override fun initView() {
        adapter = PageFragmentAdapter(this)
        viewBinding.page.adapter = adapter
        TabLayoutMediator(
            viewBinding.tabLayout, viewBinding.page
        ) { tab, position ->
            setTabTitle(tab, position)
        }.attach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // initData dereferences this lateinit field, so it has to be assigned before initData is
        // first called.
        workInfoViewModel = ViewModelProvider(this)[WorkInfoViewModel::class.java]
        super.onCreate(savedInstanceState)
        // 给当前页面所在的 Window 设置 FLAG_KEEP_SCREEN_ON 这个标记。
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun onDraftStateChanged(workInfoState: StateData<*>) {
        if (workInfoState.isLoading) {
            ToastUtil.showLoading(this, null)
        } else if (workInfoState.isSuccess) {
            // A null data value leaves cartoonDraft null, which keeps the existing pages below.
            this.cartoonDraft = workInfoState.data as CartoonDraft?
            adapter.apply {
                // 没有图片列表时保留原有页面
                val imgList = cartoonDraft?.imgList ?: return@apply
                // Each successful state clears and rebuilds every page; adapter must already be
                // set by initView when the first success arrives.
                fragments.clear()
                imgList.forEachIndexed { index, cartoonImgClip ->
                    val fragment: Fragment = NewRedrawFragment()
                    fragment.arguments = Bundle().apply {
                        // Each fragment receives its list index and its own clip as arguments.
                        putInt("index", index)
                        putParcelable("cartoonImgClip", cartoonImgClip)
                    }
                    fragments.add(fragment)
                }
                notifyDataSetChanged()
            }
            // Runs even when imgList is null, jumping to initialPage in whatever pages the adapter
            // holds.
            viewBinding.page.setCurrentItem(initialPage, false)
            ToastUtil.dismissLoading()
        } else if (workInfoState.isError) {
            // An error only hides loading, with no message and no page change.
            ToastUtil.dismissLoading()
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun saveAndFinish(view: View) {
        val dataIntent = Intent()
        dataIntent.putExtra("bundle_key", reDrawDataMap)
        // Sends initialPage as it stands at save time.
        dataIntent.putExtra("bundle_key2", initialPage)
        // 以 RESULT_OK 结果结束当前 Activity
        setResult(Activity.RESULT_OK, dataIntent)
        finish()
    }

    companion object {
        private val DEFAULT_PAGE = 0
        private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
            // Position 0 gives "图片1".
            tab.text = "图片${position + 1}"
        }
    }
}
