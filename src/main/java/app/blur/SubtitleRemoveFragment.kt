/*
 * Hosts the subtitle-removal screen. It reads the video and options from its arguments and asks
 * the view model to process them. When the view model's live data reports success, it loads the
 * returned draft into the host activity's timeline and draws a thumbnail strip scaled to the
 * screen width. The play button, the scrubbing line and the strength and feather seek bars are
 * wired to the streaming-engine singleton and the host activity, which must be a
 * SubtitleRemovalActivity. A single play listener is attached in onResume and detached in onPause.
 */
package app.blur

import R.ScreenUtil

import R.ToastUtil
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.clip.ui3.BaseBindingFragment
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.databinding.FragmentSubtitleRemoveBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.subtitleremoval.SubtitleRemovalActivity
import com.syvavan.clip.module.ui.subtitleremoval.SubtitleRemovalViewModel
import com.meicam.sdk.NvsMultiThumbnailSequenceView
import com.cynevel.lib.utils.LogUtil

class SubtitleRemoveFragment : BaseBindingFragment<FragmentSubtitleRemoveBinding>() {
    var videoData: VideoData? = null
    private var viewModel: SubtitleRemovalViewModel? = null
    private var options: String? = null
    private var thumbnailPath: String? = null
    val logTag = "SubtitleRemoveFragment"
    var resumeAfterScroll = false
    /**
     * One instance is kept for the fragment's whole life, so the listener removed in onPause is
     * the same one that was added in onResume.
     */
    private val onPlayListener = PlayStateListener(this)
    override fun loadArguments() {
        val args = arguments

        // Nothing reaches the view model when there are no arguments. When there are, videoData
        // must be in the bundle, because its path and trim points are read with !!. The view model
        // call is silently skipped if viewModel is still null.
        args?.let {
            videoData = it.getParcelable("videoData")
            val uid = it.getString("uid")
            options = it.getString("options")
            thumbnailPath = it.getString("thumbnailPath")
            val voiceover = it.getString("voiceover")
            viewModel?.disVideoData(
                uid, videoData!!.path, options,
                videoData!!.trimIn, videoData!!.trimOut, thumbnailPath
            )
        }
    }

    override fun bindListeners() {
        val bind = binding ?: return
        bind.ivPlay.setOnClickListener {
            NvsSteamManager.getInstance().autoPlay()
        }
        // Throws ClassCastException unless the fragment is hosted by SubtitleRemovalActivity; that
        // same activity is handed to the steam-state and seek-bar listeners.
        val activity = context as SubtitleRemovalActivity
        NvsSteamManager.getInstance().addOnNvsSteamStateListener(SteamPrepareListener(this, activity))
        bind.draggableLine.onScrollTouchListener = BindingHolder(this)

        // 强度 Seekbar
        val seekBarStrength = binding!!.seekBarStrength
        val tvStrengthValue = binding!!.tvStrengthValue
        seekBarStrength.setOnSeekBarChangeListener(StrengthSeekListener(tvStrengthValue, activity))

// 羽化 Seekbar
        val seekBarFeather = binding!!.seekBarFeather
        val tvFeatherValue = binding!!.tvFeatherValue
        seekBarFeather.setOnSeekBarChangeListener(OffsetSeekListener(tvFeatherValue, activity))
    }

    override fun createBinding(): ViewBinding {
        return FragmentSubtitleRemoveBinding.inflate(LayoutInflater.from(context))
    }

    override fun observeData() {
        val activity = context as SubtitleRemovalActivity
        val loadingDialog = LoadingDialog(activity)
        // One loading dialog serves every state: the loading state shows it, and both success and
        // error dismiss it. The branches are checked in order, so a state flagged as loading never
        // reaches the success handling.
        viewModel!!.videoLiveData.observe(this) { stateData ->
            when {
                stateData.isLoading -> {
                    loadingDialog.setText("正在加载视频信息...")
                    loadingDialog.show()
                }

                stateData.isSuccess -> {
                    loadingDialog.dismiss()
                    // A missing draft ends handling here, after the dialog is closed but before
                    // any timeline is created.
                    val draft = stateData.data as CartoonDraft? ?: return@observe
                    activity.createTimeline(draft.ratioWidth, draft.ratioHeight)
                    activity.loadCartoonDraft(draft)
                    activity.hasEditingData = false
                    if (binding == null || videoData == null) return@observe
                    // The duration is read only after the timeline is created and the draft is
                    // loaded. It is multiplied by 1000 below to match the microsecond-based
                    // thumbnail scale.
                    val duration = NvsSteamManager.getInstance().duration
                    LogUtil.i(logTag, "createThumbnail_duration:" + duration)

                    val thumbnailSequenceDescArray =
                        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc>()
                    val desc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc()
                    desc.mediaFilePath = videoData!!.path
                    // A single sequence spans the whole timeline, from 0 to the duration, and
                    // shows the video's trim range.
                    desc.trimIn = videoData!!.trimIn * 1000L
                    desc.trimOut = videoData!!.trimOut * 1000L
                    desc.inPoint = 0L
                    desc.outPoint = duration * 1000L
                    desc.stillImageHint = false
                    thumbnailSequenceDescArray.add(desc)

                    // Falls back to 0 when the fragment has no context.
                    val screenWidth = context?.let { ctx ->
                        val dm = DisplayMetrics()
                        (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                            .defaultDisplay.getMetrics(dm)
                        dm.widthPixels
                    } ?: 0
                    // Leaves 15 dp on each side. Example: a 1080 px screen at density 3 gives 1080
                    // - 45*2 = 990 px. A duration of 10000 becomes 10,000,000 µs, so the scale is
                    // 0.000099 px per µs and the full clip fills 990 px.
                    val allWidth = screenWidth - ScreenUtil.dpToPx(context, 15f) * 2
                    val pixelPerMicrosecond =
                        allWidth.toDouble() / (duration * 1000L).toDouble()
                    binding!!.ivThumbnail.setPixelPerMicrosecond(pixelPerMicrosecond)

                    // A padding of 0 dp converts to 0 px, so neither the sequence nor the time
                    // span is offset within that width.
                    val padding = ScreenUtil.dpToPx(context, 0f)
                    binding!!.ivThumbnail.setSequencLeftPadding(padding)
                    binding!!.ivThumbnail.setSequencRightPadding(padding)
                    binding!!.ivThumbnail.setTimeSpanLeftPadding(padding)
                    binding!!.ivThumbnail.initTimelineEditor(thumbnailSequenceDescArray, duration * 1000L)
                    binding!!.ivThumbnail.multiThumbnailSequenceView.layoutParams.height =
                        ScreenUtil.dpToPx(context, 50f)
                    binding!!.ivThumbnail.setTimeSpanType("NvsTimelineTimeSpanExt")
                }

                stateData.isError -> {
                    loadingDialog.dismiss()
                    ToastUtil.showToast("加载数据失败:" + stateData.error)
                }
            }
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate so it is already set if the base class calls loadArguments
        // or observeData during that call; observeData dereferences it with !!.
        viewModel = ViewModelProvider(this).get(
            SubtitleRemovalViewModel::class.java
        )
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        val steamManager = NvsSteamManager.getInstance()
        steamManager.removeOnPlayListener(onPlayListener)
    }

    override fun onResume() {
        super.onResume()
        val steamManager = NvsSteamManager.getInstance()
        // Playback callbacks are received only between onResume and onPause.
        steamManager.addOnPlayListener(onPlayListener)
    }

    override fun initViews() {
    }


}
