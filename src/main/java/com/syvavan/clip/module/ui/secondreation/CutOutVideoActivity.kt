/*
 * Lets the user pick a time range from one video and returns it to the caller. A video path from
 * the intent, or a video picked through the view model, is added to NvsSteamManager and prepared;
 * the thumbnail strip is then built. createThumbnail lays out a draggable time span with dimming
 * masks on either side. Its trim-in and trim-out callbacks update trimInPoint and trimOutPoint and
 * the selected-duration label. Confirm turns the range into a VideoData result. cutTime and the
 * durations shown are kept in milliseconds, while the trim points are kept in microseconds.
 */
package com.syvavan.clip.module.ui.secondreation

import R.ScreenUtil

import app.shortvideo.coroutines.FunctionObserver

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import app.audio.CutOutPlayListener
import app.model3.TimelineUtils
import app.timeline.OnTrimInChangeListener
import app.timeline.OnTrimOutChangeListener
import app.timeline.TrimViewState
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.databinding.ActivityCutOutVideoBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.cutvideo.CutOuVideoViewModel
import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt
import com.meicam.sdk.NvsMultiThumbnailSequenceView
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.Bar2Utils
import com.cynevel.lib.utils.LogUtil
import R.ToastUtil
import android.os.Bundle
import java.lang.ref.WeakReference

open class CutOutVideoActivity : BaseActivity<ActivityCutOutVideoBinding>() {
    private lateinit var viewModel: CutOuVideoViewModel
    /**
     * Upper limit of the selection in milliseconds; it comes from the intent, defaults to 30000,
     * and createThumbnail lowers it to the clip length.
     */
    private var cutTime : Long = 0
    protected var mediaPath : String? = null
    protected var trimInPoint : Long = 0
    protected var trimOutPoint : Long = 0
    private var timeSpanExt : NvsTimelineTimeSpanExt? = null

    val TAG = "CutOutVideoActivity"
    val steamManager = NvsSteamManager()
    /**
     * Preview size passed to steamManager.create in initView.
     */
    val previewWidth = 1440
    val previewHeight = 1080

    override fun createViewBinding(): ActivityCutOutVideoBinding {
        return ActivityCutOutVideoBinding.inflate(layoutInflater)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        intent?.let {
            // The instruction text shows the "textRewrite" extra when one is given; without it,
            // the view is hidden.
            cutTime = it.getLongExtra("cutTime", 30000)
            LogUtil.i(TAG, "cutTime:$cutTime")
            val tempSensitiveWords = it.getStringExtra("textRewrite")
            if(tempSensitiveWords != null){
                viewBinding.tvInstructions.setText("被替换片段台词：$tempSensitiveWords")
            }else{
                viewBinding.tvInstructions.visibility = View.GONE
            }
        }
    }

    override fun initListener() {
        NvsSteamManager.stateInit()
        viewBinding.ivBackButton.setOnClickListener(this::onBackClick)
        viewBinding.btnConfirm.setOnClickListener(this::onConfirmClick)
        viewBinding.flVideoPlayer.setOnClickListener(this::onPlayClick)
        steamManager.setOnPlayListener(CutOutPlayListener(this))
    }

    override fun onViewReady() {
        val videoPath = intent.getStringExtra("videoPath")
        // 没有传入初始视频路径，自动打开视频选择
        if(TextUtils.isEmpty(videoPath)){
            // With no path to start from, the view model opens the video chooser and holds the
            // activity only through a WeakReference; the result arrives in onVideoChosen.
            val observableData = viewModel.openVideoChose(WeakReference(this))
            observableData.observe(this@CutOutVideoActivity, FunctionObserver {
                onVideoChosen(it)
            })
        }else{
            mediaPath = videoPath
            // steamManager was created and connected in initView, and a clip must be appended
            // before prepare and createThumbnail, which reads steamManager.duration.
            TimelineUtils.appendClipWithDefaults(steamManager, videoPath!!, 0, 0, 6)
            steamManager.prepare()
            createThumbnail()
        }
    }
    override fun initView() {

        // This has to happen before any clip is appended in onViewReady or onVideoChosen.
        steamManager.create(
            this, previewWidth, previewHeight
        )
        val nvsLiveWindow = viewBinding.liveWindow
        steamManager.connect(nvsLiveWindow)
    }

    companion object {
        val DEFAULT_VALUE = 0
        /**
         * Turns milliseconds into a seconds string: 2000 gives "2", 1500 gives "1.50" trimmed to
         * "1.5", and 1234 gives "1.23". Only one trailing zero is removed, and String.format uses
         * the default locale for the decimal separator.
         */
        fun formatDuration(durationMs: Long): String {
            val durationSec = durationMs / 1000.0
            return if (durationSec % 1 == 0.0) {
                // 整数秒直接显示
                durationSec.toInt().toString()
            } else {
                // 非整数秒保留两位小数
                var formatted = String.format("%.2f", durationSec)
                if (formatted.endsWith("0")) {
                    // 如果最后一位是 0，去掉一个
                    formatted = formatted.substring(0, formatted.length - 1)
                }
                formatted
            }
        }
    }

    private fun createThumbnail() {
        // Divides the manager's duration by 1000 to reach the unit shared by cutTime and
        // formatDuration; multiplying by 1000 below goes back to trim-point units.
        val totalDuration = steamManager.duration / 1000
        LogUtil.i(TAG, "createThumbnail_duration:${totalDuration}")
        // Keeps the selection within the clip. For example, the default 30000 with a 12000 ms clip
        // becomes 12000.
        if(cutTime > totalDuration){
            cutTime = totalDuration
        }
        LogUtil.i(TAG, "createThumbnail_cutTime:${cutTime}")
        viewBinding.tvTotalDuration.text = "总时长：${formatDuration(totalDuration)}s"
        viewBinding.tvSelectedDuration.text = "已选时长：${formatDuration(cutTime)}s"
        val thumbnailList = ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc>()
        // A single sequence covers the whole clip, from 0 to its full length, so the strip shows
        // the entire video.
        val thumbnailSequenceDesc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc()
        thumbnailSequenceDesc.mediaFilePath = mediaPath
        thumbnailSequenceDesc.trimIn = 0
        thumbnailSequenceDesc.trimOut = totalDuration * 1000
        thumbnailSequenceDesc.inPoint = 0
        thumbnailSequenceDesc.outPoint = totalDuration * 1000
        thumbnailSequenceDesc.stillImageHint = false
        thumbnailList.add(thumbnailSequenceDesc)

        val metrics = DisplayMetrics()
        (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels //屏幕宽度

        val width1 = width - ScreenUtil.dpToPx(this, 20f) * 2
        // The strip fills the screen width minus 20dp on each side. For example, 960 px of usable
        // width over a 12000 ms clip (12,000,000 trim units) gives 0.00008 px per unit.
        val pixelPerMicrosecond = width1.toDouble() / (totalDuration * 1000)
        val thumbnailView = viewBinding.ivThumbnail
        thumbnailView.setPixelPerMicrosecond(pixelPerMicrosecond)
        val padding = ScreenUtil.dpToPx(this, 20f)
        thumbnailView.setSequencLeftPadding(padding)
        thumbnailView.setSequencRightPadding(padding)
        thumbnailView.setTimeSpanLeftPadding(padding)
        thumbnailView.initTimelineEditor(thumbnailList, totalDuration * 1000)
        thumbnailView.getMultiThumbnailSequenceView().layoutParams.height = ScreenUtil.dpToPx(this, 64f)
        thumbnailView.setTimeSpanType(NvsTimelineTimeSpanExt::class.java.simpleName);
        trimInPoint = 0
        // The selection starts at the beginning of the clip and spans cutTime.
        trimOutPoint = cutTime * 1000
        // If the range is invalid or the span type does not match, no time span is built; the ?.
        // calls below then attach no trim listeners.
        if (trimInPoint < 0 || trimOutPoint < 0 || trimInPoint >= trimOutPoint || thumbnailView.timeSpanType != NvsTimelineTimeSpanExt::class.java.simpleName) {
            timeSpanExt = null
        }else{
            // This local copy is capped at the strip's sequence duration for layout only; the
            // trimOutPoint field keeps its value.
            val trimOutPoint = if (this.trimOutPoint > thumbnailView.sequenceDuration) thumbnailView.sequenceDuration else this.trimOutPoint
            val timeSpanExt = NvsTimelineTimeSpanExt(thumbnailView.editorContext)
            //--------------------------------左侧数据处理 起-----------------------------------------------
            timeSpanExt.setMultiThumbnailSequenceView(thumbnailView.multiThumbnailSequenceView) // 设置当前TimeSpan所指的缩略图视图
            timeSpanExt.setInPoint(trimInPoint)
            timeSpanExt.setOutPoint(trimOutPoint)
            timeSpanExt.pixelPerMicrosecond = thumbnailView.pixelPerMicrosecond
            val leftHandleWidth = timeSpanExt.lLeftHandleWidth
            val sequencWidth: Int = thumbnailView.getSequenceWidth()
            // 核心拖拽区域width
            val totalWidth = sequencWidth + 2 * leftHandleWidth
            timeSpanExt.setTotalWidth(totalWidth) // 设置有效的绘制宽度，不包括左右padding的 左右两个拖动块的长度
            // The parent layout is assembled and attached only while it has no parent, so a later
            // call reuses it: a spacer of leftPadding minus one handle width, then the container
            // the span and masks are drawn in.
            if (thumbnailView.timeSpanParentLayout.parent == null) {
                val frontView = View(thumbnailView.editorContext)
                val frontViewContainerLp = LinearLayout.LayoutParams(thumbnailView.leftPadding - leftHandleWidth, -1)
                thumbnailView.timeSpanParentLayout.addView(frontView, frontViewContainerLp)
                // container 为实际的绘制视图
                val timeSpanLp = LinearLayout.LayoutParams(thumbnailView.getSequenceWidth() + 2 * leftHandleWidth, -1)
                thumbnailView.timeSpanParentLayout.addView(thumbnailView.timeSpanContainer, timeSpanLp)
                val containerLp = RelativeLayout.LayoutParams(-1, -1)
                thumbnailView.addView(thumbnailView.timeSpanParentLayout, containerLp)
            }
            // LayoutParam宽度
            val spanWidth = Math.floor(thumbnailView.pixelPerMicrosecond * (trimOutPoint - trimInPoint) + 2 * leftHandleWidth + 0.5).toInt()
            // 距离StartMargin 距离
            val marginStartLength = Math.floor(thumbnailView.pixelPerMicrosecond * trimInPoint + 0.5).toInt() // 本质是左侧的拖拽element
            val lp = RelativeLayout.LayoutParams(spanWidth, -1)
            // The right margin is what remains of totalWidth, so left margin, width and right
            // margin add up to totalWidth.
            lp.setMargins(marginStartLength, -1, totalWidth - (marginStartLength + spanWidth), 0)
            timeSpanExt.layoutParams = lp

            // 遮罩层视图
            val maskViewBefore = View(thumbnailView.editorContext)
            // Partly transparent black that dims the footage outside the selection.
            val bgColor = Color.parseColor("#bf000000")
            maskViewBefore.setBackgroundColor(bgColor)
            val halfTrimHeight = timeSpanExt.lTopHandleHeight // 遮罩层与裁剪视图同高
            val maskLp = RelativeLayout.LayoutParams(0, halfTrimHeight)
            maskLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            maskLp.width = marginStartLength
            // The left mask starts after the left handle and is as wide as the span's start
            // offset, so it covers the footage before trim-in.
            maskLp.setMargins(leftHandleWidth, 0, totalWidth - leftHandleWidth - marginStartLength, 0)
            thumbnailView.timeSpanContainer.addView(maskViewBefore, maskLp)
            val maskViewAfter = View(thumbnailView.editorContext)
            maskViewAfter.setBackgroundColor(bgColor)
            //--------------------------------左侧数据处理 止-----------------------------------------------
            //--------------------------------右侧数据处理 起-----------------------------------------------
            val maskAfterWidth = totalWidth - (marginStartLength + spanWidth)
            val maskAfterLp = RelativeLayout.LayoutParams(
                maskAfterWidth,
                halfTrimHeight
            )
            maskAfterLp.width = maskAfterWidth
            maskAfterLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            maskAfterLp.setMargins(
                marginStartLength + spanWidth - leftHandleWidth,
                0,
                leftHandleWidth,
                0
            )
            thumbnailView.timeSpanContainer.addView(maskViewAfter, maskAfterLp)
            //--------------------------------右侧数据处理 止-----------------------------------------------
            timeSpanExt.marginChangeListener = TrimViewState(
                maskViewBefore,
                leftHandleWidth,
                totalWidth,
                maskViewAfter
            )
            thumbnailView.timeSpanContainer.addView(timeSpanExt)
            this.timeSpanExt = timeSpanExt
        }
        // Each handle gets its own listener type; the in and out callbacks lead to onTrimInChanged
        // and onTrimOutChanged.
        timeSpanExt?.setOnChangeListener(OnTrimInChangeListener { time, isToEnd -> // 修改of监听
            onTrimInChanged(
                time,
                isToEnd
            )
        })
        timeSpanExt?.setOnChangeListener(OnTrimOutChangeListener { time, isToEnd -> // 修改of监听
            onTrimOutChanged(
                time, isToEnd
            )
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val viewModelProvider = ViewModelProvider(this)
        // Assigned before super.onCreate because onViewReady reads viewModel, so it has to be
        // ready before the base class reaches that hook.
        viewModel = viewModelProvider.get(CutOuVideoViewModel::class.java)
        super.onCreate(savedInstanceState)
        Bar2Utils.setStatusBarLightMode(this, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放steamManager
        steamManager.stop()
        steamManager.destroy()
    }

    /**
     * 返回键
     */
    private fun onBackClick(view: View){
        finish()
    }


    private fun onVideoChosen(data: StateData<String>){
        if (data.isSuccess) {
            val path = data.data as String?
            mediaPath = path
            // Same setup as the path-from-intent branch of onViewReady, now with the chosen file.
            TimelineUtils.appendClipWithDefaults(steamManager, path!!, 0, 0, 6)
            steamManager.prepare()
            createThumbnail()
        } else if (data.isError) {
            // 刚进入界面没选择就返回了，自动选择了但是没有路径
            if(mediaPath == null){
                finish()
            }else{
                ToastUtil.showToast(data.error,this);
            }
        }
    }

    /**
     * 确认按钮
     */
    private fun onConfirmClick(view: View){
        // The screen always closes; a result is set only when a non-empty path is loaded.
        mediaPath?.let {
            if(it.isNotEmpty()){
                val videoData = VideoData()
                videoData.path = it
                // Trim points are divided by 1000 into the millisecond unit, and duration is their
                // difference. For example, 0 to 12,000,000 gives 0, 12000 and 12000.
                videoData.trimIn = trimInPoint / 1000
                videoData.trimOut = trimOutPoint / 1000
                videoData.duration = videoData.trimOut - videoData.trimIn
                intent.putExtra("videoData",videoData)
                // 设置Result，提供给上一个页面
                setResult(1002,intent)
            }
        }
        finish()
    }

    /**
     * 播放/暂停
     */
    private fun onPlayClick(view: View){
        val isPlaying = steamManager.isPlaying
        if(isPlaying){
            steamManager.pause()
        }else{
            steamManager.play()
        }
    }

    /**
     * TrimOut值改变
     */
    private fun onTrimOutChanged(trimOut: Long, isToEnd: Boolean){
        trimOutPoint = trimOut
        LogUtil.i(TAG, " mTrimOutPoint:$trimOutPoint cutTime:$cutTime")
        val   duration = steamManager.duration / 1000
        // The cap is the larger of the clip length and cutTime, both in milliseconds, and it is
        // turned into trim units for the comparison.
        val maxEnd = if (duration < cutTime) cutTime else duration
        if(trimOutPoint > maxEnd * 1000){
            trimOutPoint = maxEnd * 1000
        }
        // Microseconds divided by 1000 give milliseconds for formatDuration.
        val del = (trimOutPoint - trimInPoint) / 1000
        viewBinding.tvSelectedDuration.text = "已选时长：${formatDuration(del)}s"
    }

    /**
     * TrimIn值改变
     */
    private fun onTrimInChanged(trimIn: Long, isToEnd: Boolean){

        // The new trim-in is stored without any bounds check, and the label shows the distance to
        // the current trim-out.
        trimInPoint = trimIn
        val del = (trimOutPoint - trimInPoint) / 1000
        viewBinding.tvSelectedDuration.text = "已选时长：${formatDuration(del)}s"
    }

}
