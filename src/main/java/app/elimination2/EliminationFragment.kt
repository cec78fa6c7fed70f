/*
 * Specializes the base elimination screen for a montage flow. It binds two activity-scoped view
 * models in onCreate and asks the montage view model to load a work by its "taskId" argument. It
 * then observes the video results to rebuild the host's timeline and this screen's tracks. One
 * loading dialog is shared by two observers: it shows while loading and is dismissed on success or
 * error. The caption, blur and player controllers are fetched from the host activity on each
 * request, and bottom-menu taps go to EliminationMenuListener.
 */
package app.elimination2

import app.music.adapter.TimeAxisAdapter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.caption.BlurController
import app.caption.CaptionEditor
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.databinding.FragmentEliminationBinding
import com.syvavan.clip.module.module.hotmontage.HotMontageActivity
import com.syvavan.clip.module.module.hotmontage.HotMontageViewModel
import com.syvavan.clip.module.ui.dialog.InsufficientPointsDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingViewModelV2
import com.syvavan.clip.module.view.CenterLayoutManager
import com.cynevel.lib.utils.LogUtil
import app.editing.callback.BottomMenuController
import app.editor.ui.VideoBlurController
import app.editor2.TimeFormatUtil
import R.ToastUtil
import kotlin.math.roundToInt

class EliminationFragment : app.elimination.EliminationFragment() {

    /**
     * Set in onCreate; while it is null, loadArguments does nothing and observeData registers only
     * the base observers.
     */
    var hotMontageViewModel: HotMontageViewModel? = null

    override fun setTimeLabels(maxSec: Float, seconds: Double) {
        if (binding == null) return
        val timeLabels = ArrayList<String>()
        // One label per whole second after rounding. A maxSec of 4.6 rounds to 5 and yields labels
        // for seconds 0 through 4, while a maxSec under 0.5 yields none.
        for (i in 0 until maxSec.roundToInt()) {
            timeLabels.add(TimeFormatUtil.formatMinSec(i.toLong()))
        }
        // Axis length in milliseconds, taken from the unrounded maxSec, so 4.6 gives 4600.0.
        val appendTimeLen = maxSec * 1000.0
        val adapter =
            TimeAxisAdapter(mActivity!!, appendTimeLen)
        val layoutManager =
            CenterLayoutManager(mActivity)
        (binding!! as FragmentEliminationBinding).rvTime.layoutManager = layoutManager
        (binding!! as FragmentEliminationBinding).rvTime.adapter = adapter
        // Replace the adapter's labels with the new ones
        adapter.labels.clear()
        adapter.labels.addAll(timeLabels)
        adapter.notifyDataSetChanged()
    }

    override fun loadArguments() {
        val arguments: Bundle? = arguments
        if (arguments != null) {
            // A missing "taskId" becomes an empty string rather than skipping the load.
            hotMontageViewModel?.loadWorksInfo(
                arguments.getString("taskId") ?: "", true
            )
        }
    }

    override fun observeData() {
        super.observeData()
        if (hotMontageViewModel == null) return
        val hotMontageActivity = activity as HotMontageActivity
        // Both observers share this one dialog instance, so an error from either one dismisses any
        // loading state shown by the other.
        val loadingDialog = LoadingDialog(requireContext())
        hotMontageViewModel!!.videoLiveData.observe(this) { data ->
            if (data.isLoading) {
                if (!loadingDialog.isShow) {
                    loadingDialog.show()
                }
                val loadingText = data.loadingText
                if (loadingText != null) loadingDialog.setText(loadingText)
            } else if (data.isSuccess) {
                loadingDialog.dismiss()
                hotMontageActivity.hasEditingData = true
                // A null draft, a null image list or an empty one ends handling here, before any
                // timeline is created.
                val draft1 = data.data as CartoonDraft? ?: return@observe
                if (draft1.imgList == null) return@observe
                if (draft1.imgList!!.isEmpty()) return@observe
                hotMontageActivity.createTimeline(draft1.ratioWidth, draft1.ratioHeight)
                hotMontageActivity.loadCartoonDraft(draft1)
                hotMontageActivity.hasEditingData = false
                LogUtil.i(TAG, "ShortEliminationFragment coverPath：" + draft1.coverPath)

                imgAdapter?.apply {
                    coverPath = draft1.coverPath
                }
                updateTimelines(
                    draft1.srtList,
                    draft1.during,
                    draft1.imgList!!, draft1.title
                )

            } else {
                loadingDialog.dismiss()
                ToastUtil.showToast(data.error)
                // The points dialog opens only when the error text equals this exact literal; any
                // other error just shows its toast.
                if (data.error == "积分不足") {
                    InsufficientPointsDialog(mActivity!!).show()
                }
            }
        }
        hotMontageViewModel!!.plotDataLiveData.observe(this) { data ->
            if (data.isError) {
                loadingDialog.dismiss()
                ToastUtil.showToast(data.error)
            }
        }
    }

    override fun getCaptionUi(): CaptionEditor {
        // Each of these three getters casts the host to VideoEditingActivityV2 and throws
        // ClassCastException under any other host.
        val activityV2 = activity as VideoEditingActivityV2
        return activityV2.captionUI
    }

    override fun getEditState(): VideoBlurController {
        val activity = activity as VideoEditingActivityV2
        return activity.videoPlayUI
    }

    override fun getVideoState(): BlurController {
        val activity = activity as VideoEditingActivityV2
        return activity.wipeOffCaptionUI
    }


    override fun initBottomMenu() {
        val controller = BottomMenuController((binding!! as FragmentEliminationBinding).rvBottomMenu, 3)
        controller.listener = EliminationMenuListener(this)
    }

    companion object {

        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both view models come from the host activity's store, so this fragment shares their
        // instances with that activity. They are assigned before super.onCreate, so any base code
        // run there already sees them set.
        hotMontageViewModel = ViewModelProvider(context as AppCompatActivity).get(
            HotMontageViewModel::class.java
        )
        viewModel = ViewModelProvider(context as AppCompatActivity).get(
            VideoEditingViewModelV2::class.java
        )
        super.onCreate(savedInstanceState)
    }
}
