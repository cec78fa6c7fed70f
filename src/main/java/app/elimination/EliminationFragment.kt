/*
 * Runs the fourth step (labelled 去重) of a narration video editing flow: a thumbnail timeline of
 * image clips, a subtitle timeline and a time axis over a player driven by NvsSteamManager. Both
 * view models come from the host activity, so their data is shared with it. Loaded narration data
 * flows from onDataLoaded into updateTimelines, which fills the adapters, pushes clips and
 * captions to the engine through nvsSteamViewModel and records the first history entry. Undo and
 * redo move the view model's history pointer and replay a copied snapshot through restoreHistory.
 * The play listener is attached only between onResume and onPause, and the state listener from
 * bindListeners to onDestroyView.
 */
package app.elimination

import app.caption.BlurController
import app.caption.CreationStepAdapter
import app.caption.CaptionEditor
import app.editing.callback.BottomMenuController
import app.editor.ui.VideoBlurController
import app.editor2.TimeFormatUtil
import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import app.music.adapter.TimeAxisAdapter
import app.clip.ui3.BaseBindingFragment
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CaptionData
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.Content
import com.syvavan.clip.module.bean.CreationStepBean
import com.syvavan.clip.module.bean.HistoryData
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.databinding.FragmentEliminationBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity
import com.syvavan.clip.module.ui.secondreation.SecondVideoPreviewActivity
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.view.CenterLayoutManager
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import java.util.UUID
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 视频解说-去重
 */
open class EliminationFragment : BaseBindingFragment<FragmentEliminationBinding>() {
    /**
     * Scoped to the host activity in onCreate, so the same instance is shared with the activity
     * and anything else that asks the activity's ViewModelProvider.
     */
    var viewModel: VideoSecondRationViewModel? = null

    /**
     * Activity-scoped like viewModel; every engine-side update (captions, filters, blur, cover,
     * BGM) in this fragment goes through it.
     */
    var nvsSteamViewModel: NvsSteamSecondRationViewModel? = null

    val TAG = "EliminationFragment"
    // 字幕时间轴上次选中的位置
    var strtPosition = 0

    /**
     * Registered in bindListeners and used by openCutOut; while it is null, openCutOut launches
     * nothing.
     */
    var cutOutLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Volatile so a write from any thread is seen at once; while it is true, the play button
     * ignores taps.
     */
    @Volatile
    var isScrolling = false

    /**
     * Converts engine time to timeline scroll pixels in restoreHistory: 20000 ms of history time
     * becomes a 6000 px scroll.
     */
    val pixelsPerMs = 0.3

    /**
     * Reset to 0 when restoreHistory rewinds the timelines to the start.
     */
    var imgPosition = 0

    var imgAdapter: ImgTimelineAdapter2? = null
    var strtAdapter: SrtTimelineAdapter? = null

    @Volatile
    var isPaused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each view model is fetched only if it is still null, so a value already set is kept; the
        // context must be an AppCompatActivity or the cast throws.
        if (viewModel == null) {
            viewModel = ViewModelProvider(context as AppCompatActivity).get(VideoSecondRationViewModel::class.java)
        }
        if (nvsSteamViewModel == null) {
            nvsSteamViewModel = ViewModelProvider(context as AppCompatActivity).get(NvsSteamSecondRationViewModel::class.java)
        }
        // super.onCreate runs after the view models are in place.
        super.onCreate(savedInstanceState)
    }


    override fun createBinding(): ViewBinding {
        return FragmentEliminationBinding.inflate(layoutInflater)
    }

    override fun loadArguments() {
    }

    override fun onPause() {
        super.onPause()
        // Paired with the add in onResume, so progress callbacks only reach this fragment while it
        // is in the foreground.
        NvsSteamManager.getInstance().removeOnPlayListener(playListener)
        // 停止滚动
        binding!!.rvImgtimeline.stopScroll()
        binding!!.rvStrtimeline.stopScroll()
    }

    override fun onResume() {
        super.onResume()
        NvsSteamManager.getInstance().addOnPlayListener(playListener)
    }

    override fun onDestroyView() {
        // Undoes the registration made in bindListeners; clearing the field keeps a second call
        // from removing it twice.
        stateListener?.let { NvsSteamManager.getInstance().removeOnNvsSteamStateListener(it) }
        stateListener = null
        super.onDestroyView()
    }


    override fun initViews() {
        if (binding == null) return
        val rvStep = binding!!.rvStep
        // 创建 Adapter 并设置数据
        val adapter = CreationStepAdapter()
        // 设置布局管理器为横向 LinearLayoutManager
        rvStep.setLayoutManager(LinearLayoutManager(rvStep.getContext(), RecyclerView.HORIZONTAL, false))
        rvStep.setAdapter(adapter)
        val dataList = ArrayList<CreationStepBean>()
        dataList.add(CreationStepBean(1, "上传解说"))
        dataList.add(CreationStepBean(2, "解说二创"))
        dataList.add(CreationStepBean(3, "配音"))
        dataList.add(CreationStepBean(4, "去重"))
        // Index 3 is the fourth entry, so this step is shown as the current one.
        dataList[3].isSelected = true
        adapter.setDataList(dataList)
        adapter.notifyDataSetChanged()

        initBottomMenu()

        val activity = context as AppCompatActivity
        val imgLayoutManager = CenterLayoutManager(activity)
        // Adapter position 0 is a cover header (updateCover refreshes item 0), so clip i sits at
        // position i + 1 and a tap on the header is ignored.
        imgAdapter = ImgTimelineAdapter2(activity) { position ->
            if (position - 1 >= 0) {
                LogUtil.i(TAG, "isScrolling:" + isScrolling + " position:" + position)
                // Playback is paused first so the player does not move the timeline while it
                // scrolls to the tapped clip.
                NvsSteamManager.getInstance().pause()
                // Posted so the scroll runs after any pending layout pass of the timeline.
                binding!!.rvImgtimeline.post {
                    // 将点击的图片滚动到居中位置
                    val rvImgtimeline = binding!!.rvImgtimeline
                    val state = RecyclerView.State()
                    val lastPosition = imgAdapter!!.scratchIndex
                    // centerOffsetX and centerOffsetY are set on the class, not on this instance, and
                    // the subtitle timeline writes the same fields, so they must be set right
                    // before each smoothScrollToPosition call.
                    CenterLayoutManager.centerOffsetX = lastPosition
                    CenterLayoutManager.centerOffsetY = position
                    imgLayoutManager.smoothScrollToPosition(rvImgtimeline, state, position)
                    // scratchIndex keeps the position just centred; the next tap uses it as the
                    // old offset.
                    imgAdapter!!.scratchIndex = position
                    // After 100 ms the tapped clip is marked selected, its handles are shown, and
                    // lastTouchTime records the tap time before a full redraw.
                    binding!!.rvImgtimeline.postDelayed({
                        val selectAdapter = imgAdapter!!
                        selectAdapter.selectedIndex = position
                        selectAdapter.handlesHidden = false
                        selectAdapter.refreshPending = true
                        selectAdapter.lastTouchTime = System.currentTimeMillis()
                        selectAdapter.notifyDataSetChanged()
                    }, 100L)
                }
            }
        }
        imgAdapter!!.isElimination = true
        binding!!.rvImgtimeline.setLayoutManager(imgLayoutManager)
        binding!!.rvImgtimeline.setAdapter(imgAdapter)
        val strtLayoutManager = CenterLayoutManager(activity)
        strtAdapter = SrtTimelineAdapter(activity) { item ->
            val position = strtAdapter!!.getItems().indexOf(item) + 1
            val prevPosition = position - 1
            if (prevPosition >= 0) {
                LogUtil.i(TAG, "isScrolling:" + isScrolling)
                NvsSteamManager.getInstance().pause()
                // When the same subtitle is tapped twice, the old position is set back by one, so
                // the old and new offsets given to CenterLayoutManager are not equal.
                if (strtPosition == position) {
                    strtPosition = prevPosition
                }
                binding!!.rvStrtimeline.post {
                    // 将点击的字幕滚动到居中位置
                    val rvStrtimeline = binding!!.rvStrtimeline
                    val state = RecyclerView.State()
                    CenterLayoutManager.centerOffsetX = strtPosition
                    CenterLayoutManager.centerOffsetY = position
                    strtLayoutManager.smoothScrollToPosition(rvStrtimeline, state, position)
                    strtPosition = position
                    // Like the image timeline, the selection is applied 100 ms after the scroll
                    // starts; hasSelection lets the adapter draw the selected state.
                    binding!!.rvStrtimeline.postDelayed({
                        val selectAdapter = strtAdapter!!
                        LogUtil.i(selectAdapter.tag, "setSelect p:" + position)
                        selectAdapter.selectedIndex = position
                        selectAdapter.hasSelection = true
                        selectAdapter.notifyDataSetChanged()
                    }, 100L)
                }
            }
        }
        binding!!.rvStrtimeline.setLayoutManager(strtLayoutManager)
        binding!!.rvStrtimeline.setAdapter(strtAdapter)

    }



    /**
     * The default implementations cast the host to VideoSecondRationActivity and throw
     * ClassCastException under any other host; they are open so a subclass can supply its own
     * editors.
     */
    open fun getCaptionUi(): CaptionEditor {
        var secondRationActivity = activity as VideoSecondRationActivity
        return secondRationActivity.captionUI
    }

    /**
     * Returns the activity's videoPlayUI; restoreHistory writes the restored blur setting into it.
     */
    open fun getEditState(): VideoBlurController {
        var secondRationActivity = activity as VideoSecondRationActivity
        return secondRationActivity.videoPlayUI
    }

    /**
     * Returns the activity's wipeOffCaptionUI; restoreHistory writes the restored wipe-off setting
     * into it.
     */
    open fun getVideoState(): BlurController {
        var secondRationActivity = activity as VideoSecondRationActivity
        return secondRationActivity.wipeOffCaptionUI
    }

    open fun initBottomMenu() {
        val rvMenu = binding!!.rvBottomMenu
        val bottomMenuController = BottomMenuController(rvMenu, 0)
        // Menu actions are sent to an EditMenuCallback bound to this fragment.
        bottomMenuController.listener = EditMenuCallback(this)
    }


    fun openCutOut() {
        // The clip under the playhead becomes the selection, and its adapter position minus the
        // header gives the clip index; 0 means the cover header and nothing opens.
        val adapter = imgAdapter ?: return
        adapter.selectedIndex = adapter.findClipAtPlayhead()
        val index = adapter.selectedIndex - 1
        if (index < 0) return

        val plotExplanation = viewModel?.narrateData?.plotExplanation ?: return
        // Only type-0 plot entries map to timeline clips, so clip index i reads the i-th type-0
        // entry; the result and bindListeners both depend on this order.
        val plotChild = plotExplanation.filter { explanation -> explanation.type == 0 }.map { it.plotChild }
        val child = plotChild[index]

        if (child != null) {
            // 进入裁剪页面
            LogUtil.i(TAG, "点击缩略图")
            val intent = Intent(context, CutOutVideoActivity::class.java)
            intent.putExtra("index", index)
            intent.putExtra("cutTime", child.videoData!!.duration)
            // The text sent along follows the same rule as onCaptionChanged: textRewrite for
            // voiceover entries, text for the rest.
            if (child.isVoiceover) {
                intent.putExtra("textRewrite", child.textRewrite)
            } else {
                intent.putExtra("textRewrite", child.text)
            }
            // The result comes back to the callback registered in bindListeners.
            cutOutLauncher?.launch(intent)
        }
    }



    fun refreshCancelButtons() {
        LogUtil.i(TAG, "refreshCancelUi viewModel:" + viewModel)
        if (viewModel == null) return

        val historyRecord = viewModel!!.historyRecord
        LogUtil.i(TAG, "refreshCancelUi viewModel:" + historyRecord.size)

        // Both buttons start disabled (_2 icons); each is then enabled (_1) only if the current
        // history node has a neighbour in that direction.
        binding?.imgCancelNext?.setImageResource(R.mipmap.icon_cancel_next_2)
        binding?.imgCancelPre?.setImageResource(R.mipmap.icon_cancel_pre_2)

        if (historyRecord.latest?.prev != null) {
            binding?.imgCancelPre?.setImageResource(R.mipmap.icon_cancel_pre_1)
        } else {
            binding?.imgCancelPre?.setImageResource(R.mipmap.icon_cancel_pre_2)
        }
        if (historyRecord.latest?.next != null) {
            binding?.imgCancelNext?.setImageResource(R.mipmap.icon_cancel_next_1)
        } else {
            binding?.imgCancelNext?.setImageResource(R.mipmap.icon_cancel_next_2)
        }
    }


    override fun observeData() {
        if (viewModel == null) return
        // Each observer is tied to this fragment's lifecycle, so callbacks stop when it is
        // destroyed.
        viewModel!!.plotExplanationListLiveData.observe(this) { onDataLoaded(it) }
        viewModel!!.historyChangeLiveData.observe(this) { onHistoryChanged(it) }

        LogUtil.i(TAG, "initObserver:nvsSteamViewModel captionChangeLiveData")
        nvsSteamViewModel!!.captionChangeLiveData.observe(this) { onCaptionChanged(it) }
    }


    override fun bindListeners() {
        // 添加滚动监听器
        binding?.let {
            val rvImgTimelines =
                arrayOf(it.rvImgtimeline, it.rvStrtimeline)
            var i = 0
            // Both listeners get both recycler views; listener 0 goes on the image timeline and
            // listener 1 on the subtitle timeline.
            while (i < scrollListeners.size) {
                scrollListeners[i] = ScrollSyncListener(this, rvImgTimelines)
                i++
            }
            it.rvImgtimeline.addOnScrollListener(scrollListeners[0]!!)
            it.rvStrtimeline.addOnScrollListener(scrollListeners[1]!!)
        }


        val steamStateListener = EliminationStateListener(this)
        // Kept in a field so onDestroyView can unregister this exact instance.
        stateListener = steamStateListener
        NvsSteamManager.getInstance().addOnNvsSteamStateListener(steamStateListener)


        binding!!.ivPlay.setOnClickListener {
            // Taps during a scroll are dropped; otherwise any fling is stopped before playback is
            // toggled.
            if (isScrolling) return@setOnClickListener
            binding?.rvImgtimeline?.stopScroll()
            if (NvsSteamManager.getInstance().isPlaying) {
                NvsSteamManager.getInstance().pause()
            } else {
                NvsSteamManager.getInstance().play()
            }
        }

        binding!!.ivFull.setOnClickListener {
            val intent = Intent(mActivity, SecondVideoPreviewActivity::class.java)
            startActivity(intent)
        }

        binding?.imgCancelPre?.setOnClickListener {
            val historyRecord = viewModel?.historyRecord ?: return@setOnClickListener
            // Undo moves the history's latest pointer one node back and then replays that node's
            // data.
            if (historyRecord.latest?.prev != null) {
                // 回退到上一条历史记录
                val prevNode = historyRecord.latest?.prev
                var previousData: HistoryData? = null
                if (prevNode != null) {
                    historyRecord.latest = prevNode
                    historyRecord.dump()
                    previousData = historyRecord.latest?.data as HistoryData?
                }
                // A copy is restored rather than the node's own object, so later edits act on the
                // copy.
                val curHistoryData = previousData?.copy()
                restoreHistory(curHistoryData)
                LogUtil.i(TAG, "imgCancelPre recoverHistory:" + curHistoryData?.time)
                refreshCancelButtons()
            }
        }

        // Redo is the mirror of undo: the pointer moves one node forward before the same restore
        // and button refresh.
        binding?.imgCancelNext?.setOnClickListener {
            val historyRecord = viewModel?.historyRecord ?: return@setOnClickListener
            if (historyRecord.latest?.next != null) {
                // 前进到下一条历史记录
                val nextNode = historyRecord.latest?.next
                var nextData: HistoryData? = null
                if (nextNode != null) {
                    historyRecord.latest = nextNode
                    historyRecord.dump()
                    nextData = historyRecord.latest?.data as HistoryData?
                }
                val curHistoryData = nextData?.copy()
                restoreHistory(curHistoryData)
                LogUtil.i(TAG, "imgCancelNext recoverHistory:" + curHistoryData?.time)
                refreshCancelButtons()
            }
        }

        // registerForActivityResult must be called before the fragment reaches STARTED, so
        // bindListeners has to run early in the lifecycle; only result code 1002 is handled.
        cutOutLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 1002) {
                // 处理返回的数据
                val data: Intent = result.data ?: return@registerForActivityResult
                val index = data.getIntExtra("index", 0)
                val videoData = data.getParcelableExtra<VideoData>("videoData")
                var content: Content? = null
                val plotExplanation = viewModel?.narrateData?.plotExplanation
                if (plotExplanation != null) {
                    // The returned index selects the same type-0 plot entry that openCutOut sent,
                    // so clip list, plot list and adapter stay in step.
                    content = plotExplanation.filter { it.type == 0 }.map { it.plotChild }[index]
                    if (content != null) {
                        try {
                            val clip = imgAdapter?.clipList?.get(index)
                            clip?.path = videoData?.path
                            // Trim points are stored on the clip scaled by 1000 relative to
                            // VideoData: a trimIn of 1500 becomes 1500000. An exception here is
                            // logged and the content update below still runs.
                            clip?.trimIn = videoData!!.trimIn * 1000
                            clip?.trimOut = videoData!!.trimOut * 1000
                            // index + 1 skips the cover header in the adapter.
                            imgAdapter?.notifyItemChanged(index + 1)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        content.videoData?.originalDuration = videoData!!.duration
                        content.videoData?.path = videoData!!.path
                        content.videoData?.trimIn = videoData!!.trimIn
                        content.videoData?.trimOut = videoData!!.trimOut
                    }
                }
                // This runs whenever a plot list exists, even if no content was found, in which
                // case updateVideo gets null; afterwards an image-history entry and a
                // video-history entry are recorded and the work is saved locally.
                viewModel?.narrateData?.plotExplanation?.let { explanations ->
                    nvsSteamViewModel?.updateVideo(explanations, content)
                    viewModel?.addHistory(
                        imageList = imgAdapter?.clipList,
                        isChangeList = false,
                    )
                    viewModel?.addVideoHistory(true)
                    viewModel!!.saveWorkInfoToLocal()
                }
            }
        }


        // Assumes initViews has already created strtAdapter; if it has not, no listener is
        // attached.
        strtAdapter?.listener = CaptionVisibilityListener(this)
    }

    fun onDataLoaded(state: StateData<*>) {
        if (state.isSuccess) {
            // Only a successful state with a PlayRecreateEdit payload is used; other states leave
            // the timelines as they are.
            val data = state.data as PlayRecreateEdit? ?: return
            if (data.plotExplanation != null) {
                try {
                    val currentTimeMillis = System.currentTimeMillis()
                    // Subtitle items and image clips are both built from type-0 plot children in
                    // the same order, so subtitle i and clip i match.
                    val plotChild = data.plotExplanation!!.filter { it.type == 0 }.map { it.plotChild }
                    val strTimelineData = plotChild.map { content ->
                        val item = CartoonTimelineItem(
                            UUID.randomUUID().toString(),
                            content!!.start_time.toDouble(),
                            content.end_time.toDouble(),
                            content.captionData!!.srt!!
                        )
                        item.isBody = content.captionData!!.isBody
                        item
                    }.toMutableList()
                    val imgData = plotChild.map { it!!.cartoonImgClip!! }.toMutableList()
                    // The duration is in milliseconds and is passed in seconds: 65000 becomes
                    // 65.0, which becomes the label count in setTimeLabels.
                    updateTimelines(strTimelineData, data.duration / 1000.0f, imgData, data.title)
                    LogUtil.i(TAG, "updateData:" + (System.currentTimeMillis() - currentTimeMillis))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Set even when building the timelines failed; 65000 ms gives formatMinSec(65).
            binding?.tvTotalDuration?.text =
                TimeFormatUtil.formatMinSec((state.data!! as PlayRecreateEdit).duration / 1000)
        }
    }

    fun updateTimelines(
        strTimelineData: MutableList<CartoonTimelineItem>?,
        tempo: Float,
        imgData: MutableList<CartoonImgClip>,
        artUrl: String?
    ) {
        if (null != strTimelineData) {
            strtAdapter?.setItems(strTimelineData)
        }

        if (null != strTimelineData)
            nvsSteamViewModel?.initCaption(strTimelineData, artUrl)

        // last() throws NoSuchElementException on an empty list; when called from onDataLoaded,
        // that exception is caught there.
        val lastClip = imgData.last()
        val end = lastClip.end
        setTimeLabels(tempo, end)
        imgAdapter?.setClips(imgData)

        // Pushes each clip's filter, special effect, border, scene and mirror to the engine;
        // background is not applied here, unlike restoreHistory.
        nvsSteamViewModel?.updateAllFilter(imgData, false)
        nvsSteamViewModel?.updateAllSpecialEffect(imgData, false)
        nvsSteamViewModel?.updateAllBorder(imgData, false)
        nvsSteamViewModel?.updateAllScene(imgData, false)
        nvsSteamViewModel?.updateAllMirror(imgData, false)

        // Records the loaded state as a history entry with both lists, which becomes the base for
        // undo.
        viewModel?.addHistory(
            imageList = imgData,
            srList = strTimelineData,
            isChangeList = false,
        )

        // Gives the image adapter the engine's output resolution before the first preview is
        // drawn.
        imgAdapter?.rateWidth = NvsSteamManager.getInstance().resolutionWidth
        imgAdapter?.rateHeight = NvsSteamManager.getInstance().resolutionHeight
        NvsSteamManager.getInstance().preview()

        nvsSteamViewModel?.initBGM()
    }

    open fun setTimeLabels(tempo: Float, end: Double) {
        LogUtil.i(TAG, "setTimeAdapter:" + tempo + " end:" + end)
        if (binding == null) return

        val labels : MutableList<String> = listOf<String>().toMutableList()
        var videoTempo = tempo
        // One label per whole second after rounding: a tempo of 65.4 gives 65 labels for seconds 0
        // to 64, and 65.6 gives 66.
        for (i in 0 until videoTempo.roundToInt()) {
            labels.add(TimeFormatUtil.formatMinSec(i.toLong()))
        }

        // A new adapter and layout manager are created on each call, replacing the old ones on
        // rvTime.
        val adapter: TimeAxisAdapter =
            TimeAxisAdapter(mActivity!!, end)
        val layoutManager = CenterLayoutManager(mActivity)
        binding!!.rvTime.setLayoutManager(layoutManager)
        binding!!.rvTime.setAdapter(adapter)

        adapter.labels.clear()
        adapter.labels.addAll(labels)
        adapter.notifyDataSetChanged()
    }


    fun onHistoryChanged(event: StateData<*>) {
        // The event payload is not used; the buttons are redrawn from the history record itself.
        refreshCancelButtons()
    }

    fun onCaptionChanged(state: StateData<*>) {
        if (state.isSuccess) {
            LogUtil.i(TAG, "改变通知")
            val captionData = state.data as CaptionData? ?: return
            if (strtAdapter == null) return
            val text = captionData.srt?.text ?: return
            // The current item is highlighted before selectedIndex is read; selectedIndex counts
            // the header, so selectedIndex 3 edits item 2.
            strtAdapter!!.highlightCurrent()
            val index = strtAdapter!!.selectedIndex - 1
            if (index < 0) return
            if (index >= strtAdapter!!.getItems().size) return
            strtAdapter!!.getItems()[index].srt.text = text
            strtAdapter!!.notifyItemChanged(index)
            // 同步修改解说文案
            val content = viewModel!!.narrateData?.videoContent?.contentList?.get(index)
            if (content != null) {
                if (content.isVoiceover) {
                    content.textRewrite = text
                } else {
                    content.text = text
                }
            }
        }
    }

    /**
     * Hook with no body here; restoreHistory calls it with the snapshot's images only when the
     * snapshot changed the clip list.
     */
    open fun onImageListChanged(it: List<CartoonImgClip>?) {
    }


    fun restoreHistory(mCurHistoryData: HistoryData?) {
        try {
            // Cleared before the null check, so even a null snapshot drops any held copy.
            viewModel?.currentHistoryDataCopy = null

            if (null == mCurHistoryData)    return

            if (mCurHistoryData.isChangeList) {
                onImageListChanged(mCurHistoryData.imageList)
            }

            val mCaptionUI = getCaptionUi()
            val mVideoState = getVideoState()
            val mEditState = getEditState()



            val titleBean = mCurHistoryData.title

            LogUtil.i(TAG, "title:" + titleBean?.srt?.text)
            if (titleBean != null) {
                // The title is re-added to the engine; when that finishes, refreshCaptionUi
                // redraws its frame on screen.
                nvsSteamViewModel?.appendTitle(titleBean.srt?.text, titleBean.config!!, titleBean.scaleAndRotateBean) {
                    refreshCaptionUi(mCaptionUI)
                }
            }

            var captionBean = mCurHistoryData.caption
            LogUtil.i(TAG, "recoverHistory_caption:$captionBean")
            if (captionBean != null) {
                nvsSteamViewModel?.updateCaption(
                    config = captionBean.config,
                    subtitle = captionBean.scaleAndRotateBean
                )
                mCaptionUI.refreshSubtitleAttributes()
            }

            // 图片转场
            val restoreClips = mCurHistoryData.imageList?.toMutableList()
            // The clip list is restored only when it has items; an empty or missing list keeps the
            // clips already on screen. Background is included in this pass.
            if (!restoreClips.isNullOrEmpty()) {
                imgAdapter?.setClips(restoreClips)
                nvsSteamViewModel?.updateAllFilter(restoreClips, false)   // 滤镜
                nvsSteamViewModel?.updateAllSpecialEffect(
                    restoreClips, false
                )
                nvsSteamViewModel?.updateAllBorder(restoreClips, false)   // 边框
                nvsSteamViewModel?.updateAllScene(restoreClips, false)    // 转场
                nvsSteamViewModel?.updateAllMirror(restoreClips, false)   // 镜像
                nvsSteamViewModel?.updateAllBackground(restoreClips, false) //背景
            }
            val restoreSrList = mCurHistoryData.srList?.toMutableList()
            // Subtitles are restored only when the snapshot also has a caption style, since
            // updateAllCaption needs it.
            if (!restoreSrList.isNullOrEmpty() && captionBean != null) {
                strtAdapter?.setItems(restoreSrList)
                nvsSteamViewModel?.updateAllCaption(restoreSrList, captionBean, false)
            }

            var videoWipeOffConfig = mCurHistoryData.videoWipeOffConfig
            // The engine gets the snapshot's wipe-off value even if null, while the editor falls
            // back to VideoBlurConfig(false, 3).
            nvsSteamViewModel?.updateWipeOff(videoWipeOffConfig, false)
            if (videoWipeOffConfig == null) {
                videoWipeOffConfig = VideoBlurConfig(false, 3)
            }
            mVideoState.blurConfig2 = videoWipeOffConfig
            val videoBlurConfig = mCurHistoryData.blurConfig
            nvsSteamViewModel?.updateBlur(videoBlurConfig, false)
            mEditState.blurConfig = videoBlurConfig
            val videoContent = mCurHistoryData.videoContent

            if (!videoContent.isNullOrEmpty()) nvsSteamViewModel?.updateVideoContent(videoContent.filterNotNull().toMutableList(), false)

            val time = mCurHistoryData.time
            val currentPosition = NvsSteamManager.getInstance().getTimestamp()
            val delay = time - currentPosition
            // If the clip list changed and the snapshot time is more than 4000 ms from the
            // playhead, both timelines go back to 0 and the image timeline is then scrolled by
            // time × 0.3 px: 20000 ms gives 6000 px. Otherwise the engine seeks straight to the
            // snapshot time.
            if (mCurHistoryData.isChangeList && abs(delay) > 4000L) {
                imgPosition = 0
                binding?.rvImgtimeline?.scrollToPosition(0)
                binding?.rvStrtimeline?.scrollToPosition(0)
                val scrollX = (mCurHistoryData.time * pixelsPerMs).roundToInt()
                binding?.rvImgtimeline?.post { binding?.rvImgtimeline?.scrollBy(scrollX, 0) }
            } else {
                binding?.rvImgtimeline?.post { previewHistory(mCurHistoryData) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshCaptionUi(mCaptionUI: CaptionEditor) {
        // Recomputes titleRect from the current caption's vertices, then copies its translation
        // and rotation into titleScaleRotate so the on-screen frame matches the engine.
        mCaptionUI.collectVertices(mCaptionUI.currentCaption, mCaptionUI.titleRect)
        if (mCaptionUI.titleScaleRotate != null) {
            mCaptionUI.titleScaleRotate!!.translateCaptionPf = mCaptionUI.currentCaption?.captionTranslation
        }
        if (mCaptionUI.titleScaleRotate != null) {
            mCaptionUI.titleScaleRotate!!.angle = mCaptionUI.currentCaption?.rotationZ
        }
        mCaptionUI.drawRect.setDrawRect(mCaptionUI.titleRect)
        // Mode 0 is set and the view invalidated so the frame is redrawn at the new rect.
        mCaptionUI.drawRect.mode = 0
        mCaptionUI.drawRect.invalidate()
        // 更新草稿数据
        mCaptionUI.nvsSteamViewModel.titleData?.scaleAndRotateBean = mCaptionUI.titleScaleRotate
    }

    /**
     * 更新封面
     */
    fun updateCover(path: String) {

        // The cover lives in adapter position 0, the header before the clips; the path is also
        // stored in the narration data and saved locally.
        imgAdapter?.coverPath = path
        viewModel?.narrateData?.thumbnailPath = path
        viewModel?.saveWorkInfoToLocal()
        // 替换封面为图片
        nvsSteamViewModel?.updateCover(path)
        imgAdapter?.notifyItemChanged(0)

        LogUtil.i(TAG, "封面地址：$path")
    }

    /**
     * Created when the fragment is built, so onResume and onPause always add and remove this same
     * instance.
     */
    val playListener = PlayProgressListener2(this)

    private var stateListener: EliminationStateListener? = null

    companion object {
        @JvmStatic
        fun previewHistory(mCurHistoryData: HistoryData) {
            NvsSteamManager.getInstance().preview(mCurHistoryData.time, true)
        }
    }

    /**
     * Two slots, filled in bindListeners: index 0 for the image timeline, index 1 for the subtitle
     * timeline.
     */
    val scrollListeners = arrayOfNulls<RecyclerView.OnScrollListener>(2)

}
