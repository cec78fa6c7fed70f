/*
 * Hosts the subtitle-recognition edit screen inside VideoEditingActivityV2 as a specialised
 * EliminationFragment. onCreate fetches two view models scoped to the activity before the parent
 * runs. observeData then follows the recognition work state: a loading dialog while it runs, and
 * on success the subtitle adapter is filled, the timeline is scrolled, captions are set up and a
 * history entry is recorded. bindDraft loads a draft's clips into the image adapter,
 * recognizeSubtitles starts recognition from the draft's local video, and bottom-menu taps go to
 * DeduplicationMenuListener.
 */
package app.landalix

import app.shortvideo.coroutines.FunctionObserver

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.caption.BlurController
import app.caption.CaptionEditor
import app.editing.callback.BottomMenuController
import app.editor.ui.VideoBlurController
import app.elimination.EliminationFragment
import R.ToastUtil
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditViewModel
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingViewModelV2
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import java.lang.ref.WeakReference

open class DeduplicationEditFragment : EliminationFragment() {
    var editingActivity: VideoEditingActivityV2? = null
    var dedupViewModel: DeduplicationEditViewModel? = null

    /**
     * Both view models come from providers keyed to the hosting activity, so they are shared with
     * it. They are assigned before super.onCreate so they are set when the parent's creation logic
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The cast throws if the fragment is attached to any other activity.
        editingActivity = context as VideoEditingActivityV2
        if (dedupViewModel == null) {
            dedupViewModel = ViewModelProvider(requireActivity()).get(DeduplicationEditViewModel::class.java)
        }
        if (viewModel == null) { // 父类的 viewModel
            viewModel = ViewModelProvider(context as VideoEditingActivityV2).get(VideoEditingViewModelV2::class.java)
        }
        super.onCreate(savedInstanceState)
    }

    override fun observeData() {
        super.observeData()
        // One dialog is created per observeData call and reused for every later state emission.
        val loadingDialog = LoadingDialog(requireContext())
        dedupViewModel?.workInfoLiveData?.observe(this, FunctionObserver { data ->
            val result = data as StateData<*>
            if (result.isLoading) {
                loadingDialog.setText("识别字幕中...")
                loadingDialog.show()
            } else if (result.isSuccess) {
                loadingDialog.dismiss()
                // A null payload stops handling after the dialog is dismissed, leaving the
                // adapter, captions and history unchanged.
                val list = result.data as MutableList<CartoonTimelineItem>? ?: return@FunctionObserver
                strtAdapter?.setItems(list)
                // For example, a duration of 9000 gives ms = 3000, which scrollTimeline passes to
                // scrollBy as a horizontal offset of -3000.
                val ms = (NvsSteamManager.getInstance().duration / 3.0f).toInt()
                // Posting runs the scroll on the view's queue after the adapter update above has
                // been handed over.
                binding?.rvImgtimeline?.post { scrollTimeline(this, ms) }
                //新字幕建立编辑
                nvsSteamViewModel?.initCaption(list, null)
                // Recognised subtitles go in the fifth history slot, while bindDraft records clips
                // in the fourth.
                viewModel?.addHistory(null, null, 0L, null, list, null, null, null, null, false, false)
            } else if (result.isError) {
                loadingDialog.dismiss()
                LogUtil.i(TAG, "识别字幕失败")
                ToastUtil.showToast("识别字幕失败")
            }
        })
    }

    /**
     * Each of these three getters casts editingActivity, so they throw if it is still null.
     */
    final override fun getVideoState(): BlurController {
        return (editingActivity as VideoEditingActivityV2).wipeOffCaptionUI
    }

    final override fun getEditState(): VideoBlurController {
        return (editingActivity as VideoEditingActivityV2).videoPlayUI
    }

    final override fun getCaptionUi(): CaptionEditor {
        return (editingActivity as VideoEditingActivityV2).captionUI
    }

    final override fun initBottomMenu() {
        val rvBottomMenu = binding!!.rvBottomMenu
        // The controller gets a listener that keeps a reference to this fragment, so every menu
        // action can reach the activity and the adapters.
        BottomMenuController(rvBottomMenu, 1).listener = DeduplicationMenuListener(this)
    }

    /**
     * Empty, so no fragment arguments are read.
     */
    override fun loadArguments() {
    }

    // 业务逻辑方法
    fun bindDraft(data: CartoonDraft) {
        // A draft without an image list is ignored. An empty list makes last() throw.
        val clipList = data.imgList ?: return
        // The end of the last clip, together with the draft's during value, sets the time labels.
        val ms = clipList.last().end
        setTimeLabels(data.during, ms)
        imgAdapter?.let {
            // The shared clip list is replaced in place and then fully redrawn.
            it.clipList.clear()
            it.clipList.addAll(clipList)
            it.notifyDataSetChanged()
        }
        imgAdapter?.rateWidth = NvsSteamManager.getInstance().resolutionWidth
        imgAdapter?.rateHeight = NvsSteamManager.getInstance().resolutionHeight
        viewModel?.addHistory(null, null, 0L, clipList, null, null, null, null, null, false, false)
    }

    open fun recognizeSubtitles() {
        // Nothing happens when there is no draft or it has no local video path. The activity is
        // passed through a WeakReference.
        val draft = dedupViewModel?.cartoonDraft ?: return
        draft.localVideoPath?.let { videoPath ->
            dedupViewModel?.recognitionSubtitle(WeakReference(editingActivity), videoPath)
        }
    }


    companion object {
        // 将时间轴回滚到播放位置
        private fun scrollTimeline(fragment: DeduplicationEditFragment, ms: Int) {
            // A negative x offset scrolls the timeline back toward its start.
            fragment.binding?.rvImgtimeline?.scrollBy(-ms, 0)
        }
    }
}
