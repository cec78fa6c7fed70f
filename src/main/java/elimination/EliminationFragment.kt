/*
 * Runs the subtitle-elimination editor. onCreate binds the activity-scoped ShortVideoViewModel,
 * and loadArguments hands the video path, trim range, options and thumbnail to disVideoData.
 * observeData then opens one loading dialog that two observers share. On success the draft
 * observer builds the timeline, binds the draft and starts subtitle recognition without closing
 * the dialog. The workInfoLiveData observer fills the subtitle list and captions and closes the
 * dialog. An error in either observer closes the dialog and shows a toast.
 */
package elimination

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.ui.dialog.InsufficientPointsDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingViewModelV2
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import app.landalix.DeduplicationEditFragment
import java.lang.ref.WeakReference
import R.ToastUtil

/**
 * 编辑器
 */
class EliminationFragment : DeduplicationEditFragment() {
    private var shortVideoViewModel: ShortVideoViewModel? = null
    private var videoData: VideoData? = null
    private var thumbnailPath: String? = null
    private var options: String? = null

    override fun loadArguments() {
        val arguments: Bundle? = arguments
        arguments?.also {
            // videoData!! below throws if the bundle carries no videoData, and the whole call is
            // skipped while shortVideoViewModel is null.
            videoData = arguments.getParcelable("videoData")
            val id = arguments.getString("uid")
            options = arguments.getString("options")
            thumbnailPath = arguments.getString("thumbnailPath")
            val voiceOver = arguments.getString("voiceover")
            shortVideoViewModel?.disVideoData(
                id,
                videoData!!.path,
                options,
                videoData!!.trimIn,
                videoData!!.trimOut,
                thumbnailPath
            )

        }
    }

    override fun observeData() {
        super.observeData()
        // The dialog is shown at once and only the observers close it, so it stays up until a
        // success or error state arrives.
        val progressDialog = LoadingDialog(requireContext())
        progressDialog.show()
        val context = editingActivity as VideoEditingActivityV2
        shortVideoViewModel?.workInfoLiveData?.observe(this) {
            handleSubtitleState(progressDialog, this, context, it)
        }

        shortVideoViewModel?.videoLiveData?.observe(this) {
            handleDraftState(progressDialog, context, this, it)
        }
    }

    override fun recognizeSubtitles() {
        // Trim points are scaled by 1000, so a trimIn of 2 is passed as 2000.
        shortVideoViewModel?.recognitionSubtitle(WeakReference(editingActivity), videoData!!.path, videoData!!.trimIn *1000,videoData!!.trimOut *1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        shortVideoViewModel = ViewModelProvider(requireActivity()).get(ShortVideoViewModel::class.java)
        // The parent gets this same activity-scoped instance through dedupViewModel.
        dedupViewModel = shortVideoViewModel
        // A subclass such as EditingMenuFragment may have set viewModel before calling super. Both
        // fetch it from the activity, so it is the same instance either way.
        if (viewModel == null) {
            viewModel =
                ViewModelProvider(context as VideoEditingActivityV2).get(VideoEditingViewModelV2::class.java)
        }
        super.onCreate(savedInstanceState)
    }

    private fun handleSubtitleState(
        progressDialog: LoadingDialog,
        videoFragment: EliminationFragment,
        context: VideoEditingActivityV2,
        state: StateData<*>
    ) {
        if (state.isLoading) {
            if (!progressDialog.isShow) {
                progressDialog.show()
            }
            val loadingText = state.loadingText
            // Blank text keeps the dialog's previous message.
            if (loadingText != null && !TextUtils.isEmpty(loadingText)) {
                progressDialog.setText(loadingText)
            }
        } else if (state.isSuccess) {
            progressDialog.dismiss()
            @Suppress("UNCHECKED_CAST")
            val subTitles = state.data as MutableList<CartoonTimelineItem>? ?: return
            strtAdapter?.setItems(subTitles)
            // This is a third of the stream duration, truncated. A duration of 9000 gives 3000, so
            // the timeline scrolls by -3000 on x.
            val scrollDuration = (NvsSteamManager.getInstance().duration / (3f)).toInt()
            // The scroll is posted so it runs after the new items have been given to the adapter.
            videoFragment.binding?.rvImgtimeline?.post {
                videoFragment.binding?.rvImgtimeline?.scrollBy(
                    -scrollDuration,
                    0
                )
            }
            videoFragment.nvsSteamViewModel?.initCaption(subTitles, null)
            videoFragment.viewModel?.addHistory(srList = subTitles)
        } else if (state.isError) {
            progressDialog.dismiss()
            LogUtil.i(videoFragment.TAG, "识别字幕失败")
            ToastUtil.showToast("识别字幕失败")
            // Only this exact error text opens the insufficient-points dialog. Other errors only
            // show the toast.
            if (state.error == "积分不足") {
                InsufficientPointsDialog(
                    context
                ).show()
            }
        }
    }
    private fun handleDraftState(
        progressDialog: LoadingDialog,
        context: VideoEditingActivityV2,
        videoFragment: EliminationFragment,
        state: StateData<*>
    ) {
        if (state.isLoading) {
            if (!progressDialog.isShow) {
                progressDialog.show()
            }
        } else if (state.isSuccess) {
            // A null draft closes the dialog, shows a toast and returns, so no timeline is built.
            val draft = state.data as CartoonDraft? ?: kotlin.run {
                progressDialog.dismiss()
                ToastUtil.showToast("视频数据为空")
                return
            }
            context.createTimeline(draft.ratioWidth, draft.ratioHeight)
            context.loadCartoonDraft(draft)
            videoFragment.bindDraft(draft)
            // The dialog is left open here and stays up until the subtitle observer closes it.
            videoFragment.recognizeSubtitles()
        }else if (state.isError) {
            progressDialog.dismiss()
            ToastUtil.showToast("加载数据失败")
            if (state.error == "积分不足") {
                InsufficientPointsDialog(
                    context
                ).show()
            }
        }
    }
}
