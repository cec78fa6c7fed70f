/*
 * Specializes the elimination screen for short video works hosted by ShortVideoActivity. onCreate
 * fetches two activity-scoped view models before the base setup runs. loadArguments asks
 * ShortVideoViewModel to load the work named by the taskId argument. observeData turns the
 * resulting load states into a loading dialog, toasts, or a rebuilt timeline on the activity.
 * Caption, blur and playback controllers come from the activity, while menu and caption events go
 * to ShortVideoEditCallback and CaptionCallback.
 */
package app.clip.immediate

import app.shortvideo.coroutines.FunctionObserver

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.caption.BlurController
import app.caption.CaptionEditor
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.databinding.FragmentEliminationBinding
import com.syvavan.clip.module.module.shortvideo.ShortVideoActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingViewModelV2
import com.cynevel.lib.utils.LogUtil
import app.editing.callback.BottomMenuController
import app.editor.ui.VideoBlurController
import app.elimination.EliminationFragment
import R.ToastUtil

class ShortVideoEliminationFragment : EliminationFragment() {

    /**
     * Set only in loadArguments, and only when the view model exists; ShortVideoEditCallback reads
     * it to decide whether dubbing can proceed.
     */
    var taskId: String? = null

    var shortVideoViewModel: ShortVideoViewModel? = null

    override fun getCaptionUi(): CaptionEditor {
        return (activity as ShortVideoActivity).captionUI
    }

    override fun getEditState(): VideoBlurController {
        return (activity as ShortVideoActivity).videoPlayUI
    }

    override fun getVideoState(): BlurController {
        return (activity as ShortVideoActivity).wipeOffCaptionUI
    }

    override fun initBottomMenu() {
        // The BottomMenuController instance is not kept in a field; only its listener is assigned.
        binding!!.rvBottomMenu.let { bottomMenu ->
            BottomMenuController(bottomMenu, 2).listener = ShortVideoEditCallback(this)
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        // This runs after the base listeners, so CaptionCallback ends up as strtAdapter's listener
        // even if the base call set one.
        strtAdapter?.listener = CaptionCallback(this)
    }

    override fun loadArguments() {
        shortVideoViewModel?.let {
            taskId = arguments?.getString("taskId")
            it.loadWorksInfo(taskId!!, true)
        }

    }

    override fun observeData() {
        super.observeData()
        // Without the short video view model, only the base observers are registered.
        if (shortVideoViewModel == null) {
            return
        }
        (activity as ShortVideoActivity).let { activity ->
            val dialog = LoadingDialog(requireContext())

            // One LoadingDialog is shared by both observers, so a finished video load or a
            // plot-data error can each dismiss it.
            shortVideoViewModel!!.videoLiveData.observe(this, FunctionObserver { state ->
                if (state.isLoading) {
                    if (!dialog.isShow) {
                        dialog.show()
                    }
                    (state.loadingText)?.let {
                        dialog.setText(it)
                    }
                } else if (state.isSuccess) {
                    // 结果数据
                    dialog.dismiss()
                    (state.data as CartoonDraft?)?.let {
                        // A draft with no images is ignored: the timeline is not rebuilt, though
                        // the dialog is already dismissed.
                        if (it.imgList.isNullOrEmpty()) {
                            return@let
                        }
                        // The timeline must exist at the draft's ratio before loadCartoonDraft
                        // fills it; hasEditingData is reset to false afterwards.
                        activity.createTimeline(it.ratioWidth, it.ratioHeight)
                        activity.loadCartoonDraft(it)
                        activity.hasEditingData = false

                        val coverPath = it.coverPath
                        LogUtil.i(
                            TAG,
                            "ShortEliminationFragment coverPath：${coverPath}"
                        )
                        imgAdapter?.coverPath = coverPath

                        updateTimelines(
                            it.srtList,
                            it.during,
                            it.imgList!!,
                            it.title
                        )
                    }
                } else {
                    dialog.dismiss()
                    ToastUtil.showToast(state.error)
                }
            })

            shortVideoViewModel!!.plotDataLiveData.observe(this, FunctionObserver { state ->
                if (state.isError) {
                    dialog.dismiss()
                    ToastUtil.showToast(state.error)
                }
            })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both view models are scoped to the hosting activity, so fragments of that activity share
        // them. The context casts throw if the host is not of both types.
        shortVideoViewModel = ViewModelProvider(context as ShortVideoActivity).get(
            ShortVideoViewModel::class.java
        )
        viewModel = ViewModelProvider(context as VideoEditingActivityV2).get(
            VideoEditingViewModelV2::class.java
        )
        super.onCreate(savedInstanceState)
    }
}
