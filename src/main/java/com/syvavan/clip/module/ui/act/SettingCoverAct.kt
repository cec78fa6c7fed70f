/*
 * Lets the user pick an image, puts it as the only clip on a one-track timeline previewed in a
 * live window, and lets them add and place text captions over it before the preview is saved as a
 * cover image. initView builds the timeline, wires the listeners and opens the picker at once.
 * onActivityResult sends crop results to onCropResult, which either stores the cropped path or
 * loads the picked image onto the track. Captions live in the timeline and in captionDataList,
 * matched by zValue, and the drawRect overlay follows the selected currentCaption in view
 * coordinates. The two save paths return a screenshot file path under the "/app/path" extra.
 */
package com.syvavan.clip.module.ui.act

import R.ScreenUtil
import R.CommonUtils
import R.EditorUtils

import app.model2.AppConfig
import app.model2.CaptionInfo

import app.editor2.Constants

import R.ColorResources
import textwatermark.TextWaterMarkDialog

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.TextWaterMarkConfig
import com.syvavan.clip.module.databinding.ActSettingcoverBinding
import com.syvavan.clip.module.ui.viewmodel.SettingCoverVModel
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.libcore.base.BaseActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsCaption
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsVideoResolution
import com.cynevel.lib.utils.Bar2Utils
import com.yalantis.ucrop.UCrop

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.clip.glue.CaptionTouchListener
import app.clip.glue.CoverClickListener
import redraw.CoverDrawRectClickListener
import app.clip.glue.CoverHolder
import app.clip.glue.CoverPickCallback
import redraw.CoverRectScaleListener
import redraw.CoverStickerMuteListener

import app.transition.GeometryUtil

import app.collections.DragDrawRectUI

import app.util.ClickDebouncer

class SettingCoverAct : BaseActivity<ActSettingcoverBinding, SettingCoverVModel>() {


    /**
     * hasClip becomes true once an image sits on the track; until then a missing result or a bad
     * path closes the screen instead of staying on it.
     */
    var hasMedia = false
    var hasClip = false
    /**
     * Set by startCrop and cleared by onCropResult, so the next crop result goes to sourcePath and
     * not albumPath, and a second startCrop call is ignored while one is pending.
     */
    var isCropping = false
    val logTag: String? = SettingCoverAct::class.simpleName

    lateinit var mTimeline: NvsTimeline
    lateinit var mStreamingContext: NvsStreamingContext

    /**
     * Target aspect, replaced from the extras; it sets the timeline resolution and the crop aspect
     * ratio.
     */
    var rateWidth = 1440
    var rateHeight = 1080

    var sourcePath: String = ""
    var albumPath: String = ""

    /**
     * View-space corners last drawn by highlightCaption.
     */
    var lastVertices = ArrayList<PointF>()

    companion object {
        // Used as the video track index and as the clip's start point.
        const val zero = 0
    }

    override fun getBundleExtras(extras: Bundle?) {
        // A missing key or a null extras bundle falls back to 1440x1080.
        rateWidth = extras?.getInt("rateWidth", 1440) ?: 1440
        rateHeight = extras?.getInt("rateHeight", 1080) ?: 1080
    }

    override fun getContentViewLayoutID(): Int = R.layout.act_settingcover

    override fun initRequestData() {

    }

    override fun initLiveDataObserve() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Finishing here does not return, so the result code check below still runs.
        if (data == null && !hasClip) {
            finish()
        }

        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    UCrop.REQUEST_CROP -> {
                        // A null output means the crop gave no usable file, and the result is
                        // ignored.
                        val resultUri: Uri? = data?.let { UCrop.getOutput(it) }
                        if (resultUri == null) {
                            return
                        }

                        // onCropResult changes views and the timeline, so it is run on the UI
                        // thread.
                        runOnUiThread {
                            onCropResult(resultUri)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Status and navigation bars are set before super.onCreate runs.
        Bar2Utils.transparentStatusBar(this)
        Bar2Utils.setNavBarVisibility(this, false)
        super.onCreate(savedInstanceState)
    }

    override fun ActSettingcoverBinding.initView() {
        setStatusBarColor()

        mBinding.drawRect.setMuteVisible(false)

        mStreamingContext = NvsStreamingContext.getInstance()

        // Each button handler is registered through ClickDebouncer with a 500 ms window.
        ClickDebouncer.setDebouncedClickListener(500L, { onBackClicked(it) }, mBinding.ivBack)

        ClickDebouncer.setDebouncedClickListener(500L, { onRootClicked(this@initView, it) }, root)

        ClickDebouncer.setDebouncedClickListener(500L, { onSaveClicked(it) }, btnSave)

        ClickDebouncer.setDebouncedClickListener(500L, { openGallery2(it) }, viewPhotoAlbum)

        ClickDebouncer.setDebouncedClickListener(500L, { addTextCaption(it) }, viewAddText)

        viewDragRoot.visibility = View.VISIBLE
        btnSave.visibility = View.VISIBLE
        viewControl.setVisibility(View.VISIBLE)

        // The single-image picker (selection mode 1) opens as soon as the view is set up;
        // CoverPickCallback receives its result.
        hasMedia = true
        PictureSelector.create(this@SettingCoverAct).openGallery(SelectMimeType.ofImage()).setSelectionMode(1)
            .setImageEngine(Constants)
            .forResult(CoverPickCallback(this@SettingCoverAct));

        // 配置 Timeline
        val videoRes = NvsVideoResolution().apply {
            // Width is rounded down to a multiple of 4 and height to a multiple of 2, so 1442x1081
            // becomes 1440x1080.
            imageWidth = rateWidth / 4 * 4
            imageHeight = rateHeight / 2 * 2
            imagePAR = NvsRational(1, 1)
        }
        val videoFps = NvsRational(30, 1)
        val audioRes = NvsAudioResolution().apply {
            sampleRate = 44100
            channelCount = 2
        }
        // 30 fps with 44.1 kHz stereo audio; the one video track is appended and the timeline is
        // bound to the live window, so seeks render there.
        mTimeline = mStreamingContext.createTimeline(videoRes, videoFps, audioRes, 16)
        mTimeline.appendVideoTrack()
        mStreamingContext.connectTimelineWithLiveWindow(mTimeline, mBinding.liveWindow)

        mBinding.drawRectContainer.setOnClickListener(CoverClickListener(this@SettingCoverAct))
        mBinding.drawRectContainer.setOnRectScaleListener(CoverRectScaleListener())

        mBinding.drawRect.setOnTouchListener(CaptionTouchListener(this@SettingCoverAct))
        mBinding.drawRect.setDrawRectClickListener(CoverDrawRectClickListener())
        mBinding.drawRect.setStickerMuteListenser(CoverStickerMuteListener())
        drawHelper = DragDrawRectUI(mBinding.drawRect, mBinding.liveWindow)
    }

    fun openGallery2(v: View) {
        val activity = this@SettingCoverAct

        PictureSelector.create(activity).openGallery(SelectMimeType.ofImage()).setSelectionMode(1)
            .setImageEngine(Constants)
            .forResult(CoverPickCallback(activity))
    }

    /**
     * Opens the text dialog with a default config, then adds a caption from time 0, puts it above
     * all others, and selects and records it.
     */
    fun addTextCaption(v: View) {
        val activity = this@SettingCoverAct

        activity.showTextDialog(null)

        //region 添加字幕代码
        val duration = activity.mTimeline.getDuration()
        val inPoint = 0L
        // The caption ends at the smaller of the timeline length and 4,000,000 µs: a 2,000,000 µs
        // timeline gives 2,000,000, a 10,000,000 µs one gives 4,000,000.
        val outPoint = if (4000000L > duration) {
            duration
        } else {
            4000000L
        }

        //region 标签: 添加字幕
        /*
        * 入参1：要添加的文本
        * 入参二：片段入点（微秒为单位）
        * 入参三：片段出点
        * 入参四：字幕样式包 ID
         * */
        activity.currentCaption = activity.mTimeline.addCaption("输入文字", inPoint, outPoint, null)
        if (activity.currentCaption == null) {
            Log.e(activity.logTag, "addCaption:  添加字幕失败！")
            return
        }
        //endregion

        var maxZ = 0F
        // The scan includes the new caption itself; with existing zValues 1 and 2 it gets 3.
        // zValue is later the key for findCaptionIndex.
        var caption = activity.mTimeline.getFirstCaption()
        while (caption != null) {
            if (caption.zValue > maxZ) {
                maxZ = caption.zValue
            }
            caption = activity.mTimeline.getNextCaption(caption)
        }
        activity.currentCaption?.zValue = maxZ + 1

        //region 标签: 更新可编辑区刷新
        activity.highlightCaption(activity.currentCaption)
        activity.updateDrawRectVisibility()
        //endregion

        //移动播放头到起点
        activity.seekTo(0)

        //region 标签: 更新数据集(构建存取数据容器)
        val data = ScreenUtil.toCaptionInfo(activity.currentCaption)
        // The list is created on first use, and entries are added in the same order as the
        // captions.
        if (activity.captionDataList == null) {
            activity.captionDataList = ArrayList()
        }
        activity.captionDataList?.add(data)
        //endregion

        activity.refreshDrawRect()
        //endregion
    }

    fun onBackClicked(v: View) {
        val activity = this@SettingCoverAct
        activity.finish()
    }

    fun onRootClicked(binding: ActSettingcoverBinding, v: View) {
        val activity = this@SettingCoverAct
        EditorUtils.hideKeyboard(activity, binding.root)
    }

    fun onSaveClicked(v: View) {
        val activity = this@SettingCoverAct
        activity.saveCoverImage()
    }

    /**
     * Exceptions thrown while posting to the UI thread are printed, not rethrown.
     */
    fun postCrop() {
        try {
            runOnUiThread {
                startCrop(this)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The same URI has two meanings: with isCropping set it is the crop output, stored in
     * sourcePath, which leads to saveAndFinish if no clip exists yet; otherwise it is the picked
     * image path.
     */
    fun onCropResult(resultUri: Uri) {
        val activity = this
        if (activity.isCropping) {
            activity.isCropping = false
            activity.sourcePath = resultUri.path.toString()
            if (!activity.hasClip) {
                activity.saveAndFinish()
            }
        } else {
            activity.albumPath = resultUri.path.toString()
            // Only a non-empty path to an existing file is loaded; any other falls through to the
            // finish check below.
            if (activity.albumPath.isNotEmpty() && File(activity.albumPath).exists()) {
                activity.hasMedia = true
                activity.mBinding.viewPhotoAlbum.visibility = View.VISIBLE
                activity.mBinding.liveWindow.visibility = View.VISIBLE

                Glide.with(activity).load(activity.albumPath).into(activity.mBinding.imgPicAlbum)

                // Index 0 is the track appended in initView; effects and clips are removed before
                // the image is added, so the track holds only this image.
                val videoTrack = activity.mTimeline.getVideoTrackByIndex(zero)
                if (videoTrack != null) {
                    //移除所有视频特效
                    activity.removeVideoFx()
                    //移除所有片段
                    videoTrack.removeAllClips()
                    //视频片段赋值
                    // 禁用图片片段的运动动画
                    videoTrack.addClip(albumPath, zero.toLong(), 0, 1000).setImageMotionAnimationEnabled(false)
                    //移动播放头(UI刷新)
                    activity.seekTo(0)
                }

                activity.hasClip = true
                // Returning here skips the finish check meant for a failed load.
                return
            }

            if (!activity.hasClip) {
                activity.finish()
            }
        }
    }

    fun startCrop(mainAct: SettingCoverAct) {
        // The flag is set before UCrop starts, so a repeated call during a crop does nothing.
        if (mainAct.isCropping) return

        mainAct.isCropping = true

        val uri = File(mainAct.sourcePath).toUri()
        val direPath = "${mainAct.filesDir.path}/cache/video/pic"
        if (!File(direPath).exists()) {
            File(direPath).mkdirs()
        }
        // Each crop gets a new file name hashed from a random UUID; any file already there is
        // deleted first.
        val path = "$direPath/${CommonUtils.md5("${UUID.randomUUID()}")}.jpg"
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
        val toUri = file.toUri()
        val options = UCrop.Options().apply {
            setHideBottomControls(true)
        }
        // Crops to rateWidth:rateHeight with the bottom controls hidden; the result comes back
        // through onActivityResult as REQUEST_CROP.
        UCrop.of(uri, toUri).withAspectRatio(mainAct.rateWidth, mainAct.rateHeight)
            .withOptions(options).start(mainAct)
    }

    /**
     * Writes the live-window screenshot over albumPath and returns that same path.
     */
    fun saveAndFinish() {
        val path = albumPath
        val bitmap = mBinding.liveWindow.takeScreenshot()
        GeometryUtil.saveBitmap(path, bitmap)
        val intent = Intent().apply {
            putExtra("/app/path", albumPath)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Saves a PNG under a new random name in videoCover. The try block covers only the setup and
     * the launch call, while the screenshot and file write run on the IO dispatcher. The result is
     * set and the screen finished back on Main.
     */
    fun saveCoverImage() {
        try {
            val direPath = "${filesDir.path}/cache/video/videoCover"
            if (!File(direPath).exists()) {
                File(direPath).mkdirs()
            }
            val path = "$direPath/${EditorUtils.md5Hex("${UUID.randomUUID()}")}.png"
            lifecycleScope.launch(Dispatchers.IO) {
                // 截取预览画面并保存为封面
                val bitmap = mBinding.liveWindow.takeScreenshot()
                GeometryUtil.saveBitmap(path, bitmap)
                withContext(Dispatchers.Main) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("/app/path", path))
                    finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the first timeline effect and calls itself until none is left; three effects take
     * four calls. It returns at once if the timeline is not yet built.
     */
    fun removeVideoFx() {
        if (!::mTimeline.isInitialized) return
        val firstTimelineVideoFx = mTimeline.firstTimelineVideoFx
        if (firstTimelineVideoFx != null) {
            mTimeline.removeTimelineVideoFx(firstTimelineVideoFx)
            removeVideoFx()
        }
    }

    /**
     *获取当前字幕数据
     *
     */
    fun getCurrentCaptionData(): CaptionInfo? {
        val activity = this@SettingCoverAct
        return if (activity.currentCaption == null) {
            null
        } else {
            // The caption's float zValue is truncated to Int, then looked up in captionDataList.
            val findCaptionIndex = findCaptionIndex(activity.currentCaption!!.zValue.toInt())
            activity.captionDataList!![findCaptionIndex]
        }
    }

    /**
     * Any dialog already shown under the same tag is removed in the same back-stacked transaction.
     * An empty config gets a copy of the first font style and the current caption's font size, or
     * 100 if there is none.
     */
    fun showTextDialog(data: TextWaterMarkConfig?) {
        val activity = this@SettingCoverAct

        val config = data ?: TextWaterMarkConfig()

        val beginTransaction = activity.supportFragmentManager.beginTransaction()
        activity.supportFragmentManager.findFragmentByTag("TextWaterMarkDialog")?.let { beginTransaction.remove(it) }
        beginTransaction.addToBackStack(null)
        if (config.fontStyle == null) {
            config.fontStyle = ColorResources.fontStyles[0].copy()
        }

        config.fontSize = activity.currentCaption?.fontSize ?: 100F
        val textDialog = TextWaterMarkDialog(config)
        textDialog.show(beginTransaction, "TextWaterMarkDialog")

        // The holder is attached after show, so the dialog can reach this activity.
        textDialog.captionHolder = CoverHolder(this)
    }

    fun seekTo(targetTimeUs: Long) {
        val activity = this@SettingCoverAct
        AppConfig.getInstance()
        // The flag values are passed straight to the SDK.
        activity.mStreamingContext.seekTimeline(activity.mTimeline, targetTimeUs, 1, 258)
    }

    /**
     * Returns 0 if the list is null, the index of the first entry with an equal zValue, or -1. For
     * zValues [1, 2, 3] and zValue 2 it returns 1.
     */
    fun findCaptionIndex(zValue: Int): Int {
        val activity = this
        val captions = activity.captionDataList
        if (captionDataList == null) {
            return 0
        }
        captions?.forEachIndexed { index, caption ->
            if (zValue == caption.zValue) return index
        }
        return -1
    }

    lateinit var drawHelper: DragDrawRectUI
    var captionDataList: ArrayList<CaptionInfo>? = null
    /**
     * Tests a view point against the overlay's current rectangle.
     */
    fun hitTestRect(act: SettingCoverAct, x: Int, y: Int): Boolean =
        DrawRect.isPointInRect(act.mBinding.drawRect.getDrawRect(), x, y)

    /**
     * Maps canonical timeline coordinates to live-window view coordinates and keeps the input
     * order.
     */
    fun mapVerticesToView(vertices: List<PointF>): ArrayList<PointF> {
        val res = ArrayList<PointF>()
        for (i in 0 until vertices.size) {
            val currentPointF = mBinding.liveWindow.mapCanonicalToView(vertices[i])
            res.add(currentPointF)
        }
        return res
    }

    var currentCaption: NvsTimelineCaption? = null
    /**
     * Needs at least four bounding vertices; otherwise the overlay is left unchanged. It draws in
     * mode 0 and remembers the points.
     */
    fun highlightCaption(caption: NvsCaption?) {
        caption ?: return
        val beforeCaptionRectF = caption.getCaptionBoundingVertices(4)
        if (beforeCaptionRectF == null || beforeCaptionRectF.size < 4) {
            return
        }
        val points = mapVerticesToView(beforeCaptionRectF)
        mBinding.drawRect.setHorizontal(!caption.verticalLayout)
        val drawRect = mBinding.drawRect
        drawRect.setDrawRect(points)
        drawRect.mode = 0
        drawRect.invalidate()
        lastVertices = points
    }

    /**
     * 处理屏幕点击事件，选择相应位置的字幕。
     *
     * @param curPoint 控件上的点击坐标
     */
    fun selectCaptionAt(curPoint: PointF) {
        // Only acts when two or more captions cover the playhead; the first hit in list order
        // becomes currentCaption.
        val currentTime = mStreamingContext.getTimelineCurrentPosition(mTimeline)
        val captionList = mTimeline.getCaptionsByTimelinePosition(currentTime)
        if (captionList.size <= 1) {
            return
        }
        for (caption in captionList) {
            val points = caption.boundingRectangleVertices
            val findVertices = mapVerticesToView(points)
            val hitTestVertex: Boolean = DrawRect.isPointInRect(findVertices, curPoint.x.toInt(), curPoint.y.toInt())
            if (hitTestVertex) {
                mBinding.drawRect.setHorizontal(!caption.verticalLayout)
                val drawRect = mBinding.drawRect
                drawRect.setDrawRect(findVertices)
                drawRect.mode = 0
                drawRect.invalidate()
                currentCaption = caption
                break
            }
        }
    }

    /**
     * The overlay shows only while the playhead lies within the current caption's in and out
     * points, ends included.
     */
    fun updateDrawRectVisibility() {
        val currentTime = mStreamingContext.getTimelineCurrentPosition(mTimeline)
        val visibility = if (currentCaption != null) {
            val inPoint = currentCaption!!.inPoint
            val outPoint = currentCaption!!.outPoint
            if (currentTime in inPoint..outPoint) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
        mBinding.drawRect.visibility = visibility
    }

    /**
     * Redraws the overlay from the current caption's bounds and alignment, then removes its
     * transform keyframes at the playhead.
     */
    fun refreshDrawRect() {
        val activity = this@SettingCoverAct
        if (activity.currentCaption == null) return
        //初始化调节框数据
        activity.mBinding.drawRect.setAlignIndex(activity.currentCaption!!.textAlignment)
        val captionBoundingVertices = activity.currentCaption!!.getCaptionBoundingVertices(4)
        if (captionBoundingVertices.size < 4) {
            return
        }
        val tempPoints = ArrayList<PointF>()
        for (i in captionBoundingVertices.indices) {
            tempPoints.add(activity.mBinding.liveWindow.mapCanonicalToView(captionBoundingVertices[i]))
        }
        activity.mBinding.drawRect.setHorizontal(!activity.currentCaption!!.verticalLayout)
        val drawRect = activity.mBinding.drawRect
        drawRect.setDrawRect(tempPoints)
        drawRect.mode = 0
        drawRect.invalidate()

        //移除当前时间的关键帧
        val currentTime = activity.mStreamingContext.getTimelineCurrentPosition(activity.mTimeline)
        // Keyframe times are relative to the caption's start: a playhead at 1,500,000 µs on a
        // caption starting at 500,000 µs gives 1,000,000.
        val relativeTime = currentTime - activity.currentCaption!!.inPoint
        activity.currentCaption!!.removeKeyframeAtTime("Caption TransX", relativeTime)
        activity.currentCaption!!.removeKeyframeAtTime("Caption TransY", relativeTime)
        activity.currentCaption!!.removeKeyframeAtTime("Caption ScaleX", relativeTime)
        activity.currentCaption!!.removeKeyframeAtTime("Caption ScaleY", relativeTime)
        activity.currentCaption!!.removeKeyframeAtTime("Caption RotZ", relativeTime)
    }

}
