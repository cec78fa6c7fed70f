/*
 * Turns touch gestures on the preview into caption edits through CaptionEditor. A tap picks what
 * to edit by hit-testing the draw rect, then the title rect, then the subtitle rect. A fling
 * scales the current caption's font size and persists it, a pinch moves the current caption,
 * cancel deletes the title, and a double tap records history. A subtitle fling keeps its config in
 * cachedConfig, and the next gesture start pushes that config again as a full caption update.
 */
package app.caption

import android.graphics.PointF
import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore
import app.transition.GeometryUtil
import app.ui.GestureListener
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.view.DrawRect
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import app.clip.glue.StringUtils

class CaptionGestureHandler(
    val editor: CaptionEditor
) : GestureListener {
    /**
     * Subtitle config built by onFling; it is set only there and cleared by onStart once it has
     * been applied.
     */
    private var cachedConfig: SrtConfig? = null

    override fun onStart() {
        cachedConfig?.let {
            editor.nvsSteamViewModel.updateCaption(config = it)
            cachedConfig = null
        }
    }

    /**
     * The point must not be null, or the !! throws. Hits are checked in order, so the draw rect
     * wins over the title, and the title wins over the subtitle where they overlap.
     */
    override fun onPointDown(point: PointF?) {
        val x = point!!.x.toInt()
        val y = point.y.toInt()
        val ed = editor
        if (DrawRect.isPointInRect(ed.drawRect.getDrawRect(), x, y)) {
            LogUtil.i("CaptionUI", "字幕被点击")
            return
        }
        if (GeometryUtil.containsPoint(point.x, point.y, ed.titleRect)) {
            // 编辑标题
            ed.editTitle(false)
            return
        }

        if (GeometryUtil.containsPoint(point.x, point.y, ed.subtitleRect)) {
            // 编辑字幕
            ed.editSubtitle()
        }
    }

    override fun onMove(lastX: Float, lastY: Float, point: PointF?) {
    }

    override fun onLongPress() {
    }

    /**
     * When the gesture ends, a subtitle edit calls the menu's onCancel and a title edit calls
     * onConfirm; with neither mode active nothing happens.
     */
    override fun onEnd() {
        if (editor.isEditingSubtitle()) {
            editor.bottomMenuHolder.onCancel()
        } else if (editor.isEditingTitle()) {
            editor.bottomMenuHolder.onConfirm()
        }
    }

    override fun onFling(rate: Float, dir: Float, point: PointF?) {
        val ed = editor
        ed.liveWindow.mapViewToCanonical(point)
        val time = System.currentTimeMillis()
        val currentCaption = ed.currentCaption ?: return
        val baseFontSize = currentCaption.fontSize
        // The scaled size must stay within 30 to 130 inclusive: size 40 with rate 1.5 gives 60 and
        // is applied, while rate 4 gives 160 and the whole fling is ignored.
        if (baseFontSize * rate < 30f || baseFontSize * rate > 130f) {
            return
        }
        if (ed.isEditingTitle()) {
            // The title config comes from the stored JSON for this localId, or the title default,
            // and is saved back under a key built from the edited config.
            val config = MmkvStore.readMmkvString(
                SrtConfig::class.java,
                "clazz",
                StringUtils.concat("cartoonTitleConfig_", ed.viewModel.localId ?: 0L, "key")
            )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.titleDefault()
            config.fontSize = (baseFontSize * rate).toInt()
            val titleKey = SrtConfigKeys.buildConfigKey(config, "data", "cartoonTitleConfig_", ed.viewModel.localId ?: 0L)
            SrtConfigStore2.saveSrtConfig(
                config,
                SrtConfigStore.openDefaultStore(titleKey, "key", config, "any"),
                titleKey
            )
            ed.nvsSteamViewModel.updateTitle(config, ed.titleScaleRotate)
        } else if (ed.isEditingSubtitle()) {
            val resolutionHeight = NvsSteamManager.getInstance().resolutionHeight
            // Storage is read only once; later flings reuse the cached config and overwrite its
            // font size.
            if (cachedConfig == null) {
                val resolutionHeight = NvsSteamManager.getInstance().resolutionHeight.toFloat()
                cachedConfig = MmkvStore.readMmkvString(
                    SrtConfig::class.java,
                    "clazz",
                    StringUtils.concat("cartoonSrtConfig_", ed.viewModel.localId ?: 0L, "key")
                )?.let { GsonUtil.fromJson(it, SrtConfig::class.java) }
                    ?: SrtConfig.srtDefaultByHeight(resolutionHeight)
                LogUtil.i("CaptionUI", "获取字幕配置：${GsonUtil.toJson(cachedConfig)}")
            }
            cachedConfig?.fontSize = (baseFontSize * rate).toInt()
            ed.viewModel.saveSrtConfigFontSize((baseFontSize * rate).toInt(), resolutionHeight.toFloat(), ed.viewModel.localId ?: 0L)
            ed.nvsSteamViewModel.updateCurrentCaption(cachedConfig)
        }
        ed.saveEdits()

        LogUtil.i("CaptionUI", "时间：${System.currentTimeMillis() - time}")
    }

    /**
     * Only the title case is handled: the stored title text is emptied, the caption is deleted,
     * and the editor's title rect and caption references are cleared before a refresh is posted 50
     * ms later.
     */
    override fun onCancel() {
        LogUtil.i("CaptionUI", "删除字幕")
        val ed = editor
        if (ed.isEditingTitle()) {
            ed.viewModel.saveTitle("")
            ed.nvsSteamViewModel.deleteTitle()
            ed.titleRect.clear()
            ed.titleCaption = null
            ed.currentCaption = null
            Global.getMainThreadHandler().postDelayed(ed.refreshRunnable, 50)
        }
    }

    override fun onPinch(
        prePointF: PointF, nowPointF: PointF
    ) {
        val ed = editor
        // Playback is paused, then both view points are mapped to canonical coordinates so the
        // shift is in caption space: a move from (10,10) to (14,7) moves the caption by (4,-3).
        NvsSteamManager.getInstance().pause()
        // 平移字幕
        val lastPoint = ed.liveWindow.mapViewToCanonical(prePointF)
        val nowPoint = ed.liveWindow.mapViewToCanonical(nowPointF)
        val translate = PointF(nowPoint.x - lastPoint.x, nowPoint.y - lastPoint.y)
        ed.currentCaption?.let {
            it.translateCaption(translate)
            NvsSteamManager.getInstance().preview()
            ed.saveEdits()
        }
    }

    /**
     * Records a history snapshot for whichever item is being edited; the refresh is posted in
     * every case.
     */
    override fun onDoubleTap() {
        val ed = editor
        if (ed.isEditingTitle()) {
            ed.viewModel.addHistory(ed.nvsSteamViewModel.titleData)
        } else if (ed.isEditingSubtitle()) {
            ed.viewModel.addHistory(null, ed.nvsSteamViewModel.captionData)
        }
        Global.getMainThreadHandler().postDelayed(ed.refreshRunnable, 50)
    }
}
