/*
 * Ties a DrawRect frame over the live window to one built-in blur or mosaic fx on an NvsTimeline,
 * and sets clip backgrounds on the timeline's first video track. Frame corners are view pixels,
 * turned into the fx's -1..1 region by getNormalizedRegion and back by syncRegionFromFx. showBlur,
 * applyBlurConfig and updateBlurParams go through applyFx, which swaps the old fx for a new one,
 * while moveRegion only moves the current fx's region. saveConfig copies the frame into blurConfig
 * and stores both configs through the view model; loadAndObserveConfig restores them.
 */
package app.editor.ui

import android.graphics.PointF
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.model2.BackgroundInfo
import app.music.adapter.ImgTimelineAdapter2
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineVideoFx
import com.syvavan.clip.module.bean.VideoBackgroundConfig
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.view.FyLiveWindow
import R.TimelineBackground

/**
 * 视频模糊: the blur region over the preview, edited through the DrawRect, and the clips'
 * canvas backgrounds. Both are kept in [blurConfig] / [backgroundConfig] and stored through the
 * view model per work. A tap on the preview belongs to it when the frame is shown and the tap
 * falls inside the frame.
 */
open class VideoBlurController(
    val drawRect: DrawRect,
    val liveWindow: FyLiveWindow,
    protected val nsvSteamViewModel: NvsSteamViewModel,
    protected val lifecycleOwner: LifecycleOwner
) : CoordinateMatcher {
    /** The blur kind: 1 blur, 2 mosaic (as the blur panel's modes); null until one is picked. */
    var mode: Int? = null
    var blurConfig: VideoBlurConfig? = null
    var backgroundConfig: VideoBackgroundConfig? = VideoBackgroundConfig(0, "", false)
    /**
     * The last fx added here; it is removed before another is added, so only one stays on.
     */
    var blurFx: NvsTimelineVideoFx? = null
    /** The live window's corners in view pixels, top-left, bottom-left, bottom-right, top-right. */
    var windowPoints: ArrayList<PointF>? = null
    /** True while a gesture moves the region, so a queued refresh is not run. */
    var enabled = false
    /** The DrawRect mode of the blur frame. */
    val drawRectIndex = 5
    var listener: GestureCallback? = null
    /** Told the DrawRect mode when the blur lets the frame go, so the editor takes its touches back. */
    var callback: ((Int) -> Unit)? = null
    val refreshTask = Runnable { showRegion(true) }
    /**
     * The last timeline passed in; refreshBackground and the slider updates touch no timeline
     * while it is null.
     */
    private var timeline: NvsTimeline? = null

    open fun bindTouchListener() {
        drawRect.setOnTouchListener(VideoPlayGestureListener(this))
    }

    /** Shows the blur frame over the preview and puts a blur of the given kind on the timeline. */
    fun showBlur(timeline: NvsTimeline, mode: Int) {
        this.timeline = timeline
        this.mode = mode
        // Made once and reused, so showing the blur again keeps the earlier region and strength.
        val config = blurConfig ?: VideoBlurConfig().also { blurConfig = it }
        config.isOpen = true
        config.blurType = mode
        drawRect.visibility = View.VISIBLE
        drawRect.mode = drawRectIndex
        windowPoints = arrayListOf(
            PointF(0f, 0f), PointF(0f, liveWindow.height.toFloat()),
            PointF(liveWindow.width.toFloat(), liveWindow.height.toFloat()), PointF(liveWindow.width.toFloat(), 0f)
        )
        val points = config.point
        if (points != null && points.size == 4) {
            drawRect.setDrawRect(points)
        } else {
            // A default frame of the middle half of the preview.
            val w = liveWindow.width / 4f
            val h = liveWindow.height / 4f
            drawRect.setDrawRect(listOf(PointF(w, h), PointF(w, 3 * h), PointF(3 * w, 3 * h), PointF(3 * w, h)))
        }
        bindTouchListener()
        // (stores the frame as the blur's region before the blur goes on)
        saveConfig()
        applyFx(timeline, config)
    }

    /** Hides the frame and hands it back to the editor; the blur stays on the timeline. */
    open fun hide(animated: Boolean = true, fadeText: Boolean = true, restoreWatermark: Boolean = true) {
        // blurConfig and blurFx are kept, so showRegion can bring the same frame back.
        drawRect.visibility = View.GONE
        enabled = false
        callback?.invoke(drawRectIndex)
    }

    /** The blur panel closed: the frame shows the kept region again and goes back to the editor. */
    fun refresh(show: Boolean) {
        showRegion(show)
        callback?.invoke(drawRectIndex)
    }

    /** Shows the frame again over the region kept in [blurConfig], when the blur is on. */
    private fun showRegion(show: Boolean) {
        val config = blurConfig ?: return
        val points = config.point
        // The frame is shown only when asked, the blur is open and a region is kept; without any
        // blurConfig its visibility is left alone.
        if (show && config.isOpen && points != null) {
            drawRect.setDrawRect(points)
            drawRect.mode = drawRectIndex
            drawRect.visibility = View.VISIBLE
        } else {
            drawRect.visibility = View.GONE
        }
    }

    /** Puts the given blur (a history entry, the stored one) on the timeline, or removes it. */
    fun applyBlurConfig(config: VideoBlurConfig?) {
        // Stored even when no timeline is found, so the next showBlur or slider change uses it.
        blurConfig = config
        val tl = timeline ?: app.model2.TimelineHandles.timeline ?: return
        blurFx?.let { tl.removeTimelineVideoFx(it) }
        blurFx = null
        if (config != null && config.isOpen) applyFx(tl, config)
    }

    private fun applyFx(timeline: NvsTimeline, config: VideoBlurConfig) {
        blurFx?.let { timeline.removeTimelineVideoFx(it) }
        // The fx spans 0 to the timeline's current duration; blurType 2 picks mosaic, any other
        // value Gaussian blur.
        val fx = timeline.addBuiltinTimelineVideoFx(0, timeline.duration, if (config.blurType == 2) "Mosaic" else "Gaussian Blur")
        fx?.setFloatVal(if (config.blurType == 2) "Unit Size" else "Radius", config.blurStrength.toDouble())
        blurFx = fx
        config.nvsTimelineVideoFx = fx
        // fxData is recomputed from the kept corners when present, else an earlier fxData is
        // reused; only a FloatArray reaches the fx.
        config.point?.let { config.fxData = getNormalizedRegion(it) }
        (config.fxData as? FloatArray)?.let { fx?.setRegion(it) }
    }

    /** The blur panel's sliders: mode, strength and quantity (0..100). */
    fun updateBlurParams(mode: Int, strength: Int, quantity: Int) {
        // Ignored until a config exists; the quantity is kept in it, but applyFx does not pass it
        // to the fx.
        val config = blurConfig ?: return
        config.blurType = mode
        config.blurStrength = strength.toFloat()
        config.blurNumber = quantity
        this.mode = mode
        timeline?.let { applyFx(it, config) }
        saveConfig()
    }

    /**
     * Sets a background on the clip at the playhead, or on every clip when [select] is true, and
     * keeps it on the clips. Returns whether any clip took it.
     */
    fun applyBackground(select: Boolean, timeline: NvsTimeline, info: BackgroundInfo, adapter: ImgTimelineAdapter2): Boolean {
        this.timeline = timeline
        val track = timeline.getVideoTrackByIndex(0) ?: return false
        val config = VideoBackgroundConfig(info.mode, backgroundConfig?.value ?: "", select)
        // Without select the index is findClipAtPlayhead() minus one; outside clipList, getOrNull
        // skips it and false is returned.
        val indexes = if (select) adapter.clipList.indices.toList() else listOf(adapter.findClipAtPlayhead() - 1)
        var applied = false
        for (index in indexes) {
            val clip = adapter.clipList.getOrNull(index) ?: continue
            // The clip keeps the config even when the track has no clip at that index; only a
            // timeline clip counts as applied.
            clip.videoBackgroundConfig = config
            val videoClip = track.getClipByIndex(index) ?: continue
            TimelineBackground.applyBackground(videoClip, info)
            applied = true
        }
        if (applied) saveConfig()
        return applied
    }

    /** Sets each clip's kept background on its video clip again (after the track is rebuilt). */
    fun applyAllClipBackgrounds(timeline: NvsTimeline, adapter: ImgTimelineAdapter2) {
        this.timeline = timeline
        val track = timeline.getVideoTrackByIndex(0) ?: return
        // clipList index i is set on track clip i, so both must be in the same order.
        adapter.clipList.forEachIndexed { index, clip ->
            val config = clip.videoBackgroundConfig ?: return@forEachIndexed
            val videoClip = track.getClipByIndex(index) ?: return@forEachIndexed
            TimelineBackground.applyBackground(videoClip, backgroundInfo(config))
        }
    }

    /** Sets the background kept in [backgroundConfig] on every clip of the timeline. */
    fun refreshBackground() {
        // Does nothing until a method that takes a timeline has run.
        val config = backgroundConfig ?: return
        val track = timeline?.getVideoTrackByIndex(0) ?: return
        for (i in 0 until track.clipCount) {
            track.getClipByIndex(i)?.let { TimelineBackground.applyBackground(it, backgroundInfo(config)) }
        }
        saveConfig()
    }

    private fun backgroundInfo(config: VideoBackgroundConfig) = BackgroundInfo().apply {
        mode = config.type
        // Type 0 is a non-empty colour, 1 an image path, 2 a radius parsed from the value ("12.5"
        // gives 12.5f; text that is no number leaves it unset).
        when (config.type) {
            0 -> if (config.value.isNotEmpty()) color = config.value
            1 -> imagePath = config.value
            2 -> config.value.toFloatOrNull()?.let { blurRadius = it }
        }
    }

    /** Stores the blur region and the background of this work. */
    open fun saveConfig() {
        // Corners are copied into new PointF objects, so the stored region shares none with the
        // DrawRect.
        blurConfig?.point = drawRect.getDrawRect().map { PointF(it.x, it.y) }
        nsvSteamViewModel.updateVideoConfig(blurConfig, backgroundConfig)
    }

    /** Loads the stored blur and background of this work, puts the blur on, then calls [onLoaded]. */
    fun loadAndObserveConfig(timeline: NvsTimeline, onLoaded: () -> Unit) {
        this.timeline = timeline
        // Runs on every emission while the owner is active, and onLoaded is called each time, even
        // when the data is not a VideoConfigBean.
        nsvSteamViewModel.loadVideoConfig().observe(lifecycleOwner) { state ->
            val bean = state.data as? com.syvavan.clip.module.bean.VideoConfigBean
            if (bean != null) {
                bean.backgroundConfig?.let { backgroundConfig = it }
                applyBlurConfig(bean.blurConfig)
            }
            onLoaded()
        }
    }

    /** Whether every corner of the frame lies in the live window. */
    fun isInsideLiveWindow(rect: List<PointF>?): Boolean {
        if (rect == null) return false
        // Inclusive: in a 1080-wide window x = 1080 passes and 1080.5 fails.
        return rect.all { it.x >= 0 && it.y >= 0 && it.x <= liveWindow.width && it.y <= liveWindow.height }
    }

    /** Moves the frame by dx pixels right and dy up (its callers' sense), kept in the live window, and the blur with it. */
    fun moveRegion(dx: Float, dy: Float, rect: List<PointF>?) {
        if (rect == null) return
        val moved = rect.map { PointF(it.x + dx, it.y - dy) }
        // No clamping: a corner at x = 1070 moved by dx = 20 reaches 1090 in a 1080-wide window,
        // so the whole move is dropped; y subtracts dy, so a positive dy moves up.
        if (!isInsideLiveWindow(moved)) return
        drawRect.setDrawRect(moved)
        blurFx?.setRegion(getNormalizedRegion())
    }

    /** Drags the corner nearest to [point] by (x, y) pixels. */
    fun resizeRegion(x: Float, y: Float, point: PointF, rect: List<PointF>) {
        if (rect.size != 4) return
        val nearest = rect.indices.minByOrNull { Math.hypot((rect[it].x - point.x).toDouble(), (rect[it].y - point.y).toDouble()) } ?: return
        val points = rect.map { PointF(it.x, it.y) }
        // The two corners sharing an edge with the dragged one follow it on one axis each.
        points[nearest].offset(x, y)
        // Corners run top-left, bottom-left, bottom-right, top-right: 0 and 1 share x, as do 2 and
        // 3, and 3 - i pairs 0 with 3 and 1 with 2 on y, so dragging corner 2 moves corner 3's x
        // and corner 1's y.
        val sameX = if (nearest % 2 == 0) nearest + 1 else nearest - 1
        val sameY = 3 - nearest
        points[sameX].x = points[nearest].x
        points[sameY].y = points[nearest].y
        drawRect.setDrawRect(points)
    }

    /** The frame as the fx region: x,y pairs in the timeline's canonical space, normalised to -1..1. */
    fun getNormalizedRegion(points: List<PointF> = drawRect.getDrawRect()): FloatArray {
        // At least 1, so an unlaid-out window causes no division by zero.
        val w = liveWindow.width.toFloat().coerceAtLeast(1f)
        val h = liveWindow.height.toFloat().coerceAtLeast(1f)
        val region = FloatArray(points.size * 2)
        points.forEachIndexed { i, p ->
            region[2 * i] = p.x / w * 2 - 1
            region[2 * i + 1] = 1 - p.y / h * 2
        }
        return region
    }

    /** Puts the frame where the fx's region (as [getNormalizedRegion] gives it) lies. */
    fun syncRegionFromFx(fx: NvsTimelineVideoFx) {
        val region = fx.region ?: return
        val w = liveWindow.width.toFloat()
        val h = liveWindow.height.toFloat()
        // Inverse of getNormalizedRegion: (-0.5, 0.5) gives back (270, 480) in a 1080×1920 window.
        drawRect.setDrawRect((0 until region.size / 2).map { PointF((region[2 * it] + 1) / 2 * w, (1 - region[2 * it + 1]) / 2 * h) })
    }

    /**
     * A hidden frame never matches; the tap is truncated to whole pixels first.
     */
    override fun matches(x: Float, y: Float): Boolean =
        drawRect.visibility == View.VISIBLE && DrawRect.isPointInRect(drawRect.getDrawRect(), x.toInt(), y.toInt())
}
