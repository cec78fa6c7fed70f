/*
 * Tracks the title and subtitle captions on the live window: it reads each caption's four bounding
 * vertices and maps them from canonical to view coordinates. It keeps the results in titleVertices
 * and subtitleVertices for hit testing, or hands them to drawRect as the selection frame. matches
 * is the hit test: a tap inside a caption's box switches editState and tells the editor activity,
 * reached through editorContext, which caption is current. updateCaption copies the edited
 * caption's translation and rotation into subtitleProps or titleProps, chosen by editState, and
 * saves both through the view model. computeOffset measures how far the frame sticks out of its
 * view so callers can move the caption back in.
 */
package app.editor.ui

import android.graphics.PointF
import app.clip.glue.EditingUnitHolder
import app.collections.DragDrawRectUI
import app.editor.EditState
import app.editor.MenuAction
import R.Logger
import app.transition.GeometryUtil
import app.video.editing.ScaleAndRotateBean
import com.syvavan.clip.module.ui.viewmodel.NvsSteamViewModel
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.view.DrawRectParentView
import com.syvavan.clip.module.view.FyLiveWindow
import com.meicam.sdk.NvsCaption
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.LogUtils

class SubtitleUI(
    val drawRect: DrawRect,
    val drawRectContainer: DrawRectParentView,
    val liveWindow: FyLiveWindow,
    private val nsvSteamViewModel: NvsSteamViewModel
) : CoordinateMatcher {
    var subtitleProps: ScaleAndRotateBean? = null
    var titleProps: ScaleAndRotateBean? = null

    var previewCaption: NvsTimelineCaption? = null //预览字幕
    /**
     * Assigned by recordTitlePosition and recordSubtitlePosition together with the vertex lists
     * below; matches hands them to the activity as currentCaption.
     */
    var titleCaption: NvsTimelineCaption? = null //标题
    var subtitleCaption: NvsTimelineCaption? = null //字幕

    var editorContext: EditingUnitHolder? = null
    private var ratio = 0f
    /**
     * Corner points of the live window in view coordinates; computeOffset reads index 0 and index
     * 2 as opposite corners, so it needs at least three entries, and it skips the bounds check
     * while this is null.
     */
    var liveWindowBounds:ArrayList<PointF>? = null
    /**
     * Which caption is being edited: IDLE means neither, EDIT_HEAD the title, EDIT_SUBTEXT the
     * subtitle; closeEdit returns it to IDLE.
     */
    var editState: EditState = EditState.IDLE
    /** Distance of the subtitle and the title from the frame's centre line, set when no position is saved. */
    var captionOffsetY = 0f

    /**
     * Kotlin runs this block before the properties declared below it are initialized, so code here
     * must not touch the vertex lists or the tasks.
     */
    init {
        DragDrawRectUI(drawRect, liveWindow)
        scheduleDelayedRefresh()
    }

    /**
     * Filled in place by refreshVertices, so any holder of the same list sees the update; until
     * the first posted refresh runs it is empty, and matches cannot hit a caption whose list has
     * fewer than four points.
     */
    val subtitleVertices = ArrayList<PointF>()
    val titleVertices = ArrayList<PointF>()
    private val drawPoints = ArrayList<PointF>()
    val closeEditTask = Runnable { closeEdit() }
    private val subtitlePositionTask: Runnable = Runnable { postSubtitlePosition() }
    private val titlePositionTask: Runnable = Runnable { postTitlePosition() }
    private fun noop() {}

    private fun scheduleDelayedRefresh() {
        drawRectContainer.postDelayed({ this.noop() }, 100)
    }
    private fun postSubtitlePosition() {
        recordPosition(subtitleCaption, subtitleVertices)
    }

    private fun postTitlePosition() {
        recordPosition(titleCaption, titleVertices)
    }
    /**
     * Desc 关闭字幕编辑
     */
    private fun closeEdit() {
        editState = EditState.IDLE
        LogUtil.i("SubtitleUI", "字幕编辑已关闭")
    }
    fun recordTitlePosition(caption: NvsCaption?){
        if (caption == null) {
            return
        }
        LogUtils.i("SubtitleUI", "recordSubtitleHeadPosition")
        // The cast throws ClassCastException when the caption is some other NvsCaption subtype; a
        // null caption has already returned above.
        this.titleCaption = caption as NvsTimelineCaption?
        this.recordPosition(this.titleCaption, this.titleVertices)
        LogUtil.i("SubtitleUI", "当前字幕状态：$editState")
    }
    fun recordSubtitlePosition(caption: NvsCaption?){
        if (caption == null) {
            return
        }
        LogUtils.i("SubtitleUI", "recordSubtitlePosition")
        this.subtitleCaption = caption as NvsTimelineCaption?
        this.recordPosition(this.subtitleCaption, this.subtitleVertices)
        LogUtil.i("SubtitleUI", "当前字幕状态：$editState")
    }

    fun updateCaption(caption: NvsCaption?) {
        // Null captions and captions reporting fewer than four bounding vertices change nothing,
        // not even the saved config.
        if (caption != null) {
            //包围点
            val boundingVertices = caption.getCaptionBoundingVertices(4)
            Logger.debug("subtitleState:$editState" + "  updateCap:" + boundingVertices)
            if (boundingVertices != null && boundingVertices.size >= 4) {
                val newList= ArrayList<PointF>()
                newList.clear()
                val size = boundingVertices.size
                for (i in 0..<size) {
                    // Vertices come back in the live window's canonical space; mapping them to
                    // view pixels lets drawRect draw them directly.
                    val mapCanonicalToView = liveWindow.mapCanonicalToView(
                        boundingVertices[i]
                    )
                    newList.add(mapCanonicalToView)
                }

                drawRect.setHorizontal(!caption.verticalLayout)
                drawRect.setDrawRect(newList)
                drawRect.mode = 0
                drawRect.invalidate()
                //更新位置属性信息并保存
                if (isEditingSubtitle()) {
                    subtitleProps?.translateCaptionPf = caption.captionTranslation
                    subtitleProps?.angle = caption.rotationZ
                    LogUtil.i("SubtitleUI", "更新字幕属性：$subtitleProps")
                } else if (isEditingTitle()) {
                    titleProps?.translateCaptionPf = caption.captionTranslation
                    titleProps?.angle = caption.rotationZ
                    LogUtil.i("SubtitleUI", "更新标题属性：$titleProps")
                }
                // Both props are saved on every update that got this far, even when either of them
                // is null.
                nsvSteamViewModel.saveSubtitleConfig(subtitleProps, titleProps)
            }
        }
    }

    fun recordPosition(caption: NvsCaption?, list: ArrayList<PointF>?) {
        LogUtils.i("SubtitleUI", "real-recordPosition")
        if (caption != null) {
            // The mapping is posted to the live window's message queue instead of run now, so the
            // list is filled later on the UI thread; a null caption posts nothing.
            liveWindow.post {
                refreshVertices(caption, list)
            }
        }
    }

    private fun refreshVertices(caption: NvsCaption, list: ArrayList<PointF>?) {
        //包围点
        val boundingVertices = caption.getCaptionBoundingVertices(4)
        Logger.debug("updateCap:" + boundingVertices)
        if (boundingVertices != null && boundingVertices.size >= 4) {
            // The list is cleared only once a valid result exists, so when fewer than four
            // vertices come back the previous quadrilateral is kept.
            list?.clear()
            val size = boundingVertices.size
            for (i in 0..<size) {
                val mapCanonicalToView = liveWindow.mapCanonicalToView(
                    boundingVertices[i]
                )
                list?.add(mapCanonicalToView)
            }
            LogUtil.i("SubtitleUI", "newList:$list")
        }
    }

    fun isEditingTitle(): Boolean {
        return editState == EditState.EDIT_HEAD
    }

    fun isEditingSubtitle(): Boolean {
        // === on an enum constant compares identity, which for enums gives the same result as ==.
        return editState === EditState.EDIT_SUBTEXT
    }

    override fun matches(x: Float, y: Float): Boolean {
        // The test uses the axis-aligned box around the four vertices, so a rotated caption also
        // answers taps just outside its corners. The title is checked first and wins when both
        // boxes overlap, unless it is already being edited, in which case the subtitle test runs
        // instead.
        if (!isEditingTitle() && GeometryUtil.containsPoint(x, y,titleVertices)) {
            editorContext?.let{ ctx->
                if (ctx.act.subtitleUI.titleCaption!=null){
                    ctx.act.currentCaption = ctx.act.subtitleUI.titleCaption
                }
                ctx.act.toggleSrtPanel(true)
                ctx.act.bottomMenuUI.setBottomState(MenuAction.changeTitle)
            }
            editState = EditState.EDIT_HEAD
            LogUtil.i("SubtitleUI", "点击了标题:$editState")
            return true
        }
        // A tap landing only on the caption already being edited reaches the final return false.
        if (!isEditingSubtitle() && GeometryUtil.containsPoint(x, y,subtitleVertices)) {
            editorContext?.let{ ctx->
                LogUtil.i(ctx.act.logTag , "进行字幕编辑")
                if (ctx.act.subtitleUI.subtitleCaption!=null){
                    ctx.act.currentCaption = ctx.act.subtitleUI.subtitleCaption
                }
                ctx.act.showSubtitleMenu()
                //在字幕列表中选中被点击的字幕
                val captionTxt= ctx.act.currentCaption?.text
                LogUtil.i(ctx.act.logTag, "被点击的字幕：$captionTxt")
                val adapter=ctx.act.srtAdapter
                // The list entry is found by text: the caption's text with newlines removed and
                // ends trimmed must equal the item's text exactly; the first match is selected and
                // later duplicates are ignored.
                if (!captionTxt.isNullOrEmpty()){
                    val count=adapter.getItems().size
                    for (k in 0..< count) {
                        val txt=adapter.getItems()[k].srt.text
                        LogUtil.i(adapter.tag, "setSelect text:$txt")
                        if (txt != null && txt==captionTxt.replace("\n","").trim()) {
                            // The adapter's index is stored one past the list position, e.g. item
                            // 0 becomes selectedIndex 1.
                            adapter.selectedIndex=k+1
                            LogUtil.i(adapter.tag, "setSelect p:${adapter.selectedIndex}")
                            adapter.hasSelection=true
                            adapter.notifyDataSetChanged()
                            break
                        }
                    }
                }
            }
            // editState changes even when editorContext is null; in that case the activity is
            // simply not told.
            editState = EditState.EDIT_SUBTEXT
            LogUtil.i("SubtitleUI", "点击了字幕:$editState")
            return true
        }
        return false
    }

    /**
     * 计算字幕偏移量。
     * 首先获取字幕的宽度和高度。
     * 然后获取字幕的坐标信息。
     * 接下来，检查字幕是否超出了视频窗口的边界，如果超出了边界，就计算出偏移量，使字幕不超出边界。
     *
     * @return PointF 返回字幕的偏移量，包括x和y两个方向上的偏移量。如果不需要偏移，则返回null。
     */
    fun computeOffset(): PointF? {
        // 获取字幕的宽度和高度
        val width: Int = drawRect.width
        val height: Int = drawRect.height

        // 获取字幕的坐标信息
        val x: Float = drawRect.x
        val y: Float = drawRect.y

        LogUtil.i("SubtitleUI", "drawRect width:" + width + " height:" + height + " x:" + x + " y:" + y)

        // 计算字幕的最小和最大坐标
        val manList: List<PointF> = drawRect.getDrawRect()
        // Fewer than four frame points give no box and therefore no offset.
        val pair: Pair<PointF, PointF>? = GeometryUtil.boundingRect(manList)
        if (pair == null) {
            return null
        }
        LogUtil.i("SubtitleUI", "minMan:" + pair.first + " -------" + pair.second)

        // 计算字幕的偏移量
        var offsetX: Int = computeOffsetX(pair, 0, 20, width)
        var offsetY: Int = computeOffsetY(pair, 0, 10, height)

        // 如果偏移量为0，则无需进行子偏移量的调整
        if (offsetX == 0 && offsetY == 0) {
            return null
        }

        LogUtil.i("SubtitleUI", "offsetX:$offsetX offsetY:$offsetY")
        drawPoints.clear() // 清空点列表
        for (pointF in drawRect.getDrawRect()) {
            // Frame points are shifted by drawRect's position, x added and y subtracted, before
            // being compared with liveWindowBounds.
            drawPoints.add(PointF(pointF.x + x, pointF.y - y)) // 添加新的点到列表中
        }
        // 检查字幕的点是否都在视频窗口范围内，如果不在范围内，则调整偏移量
        liveWindowBounds?.let {
            val startX: Float = it[0].x
            val endX: Float = it[2].x
            val startY: Float = it[0].y
            val endY: Float = it[2].y
            for (pointF in drawPoints) {
                // If any shifted point lies outside the window, both axes are recomputed with zero
                // margin; the box is unchanged, so the same edges trip again and only the margin
                // drops, e.g. a left edge at -15 gives 35 in the first pass and 15 here.
                if (pointF.x < startX || pointF.x > endX || pointF.y < startY || pointF.y > endY) {
                    LogUtil.e("SubtitleUI","checkInLiveWindow $startX" + "       " + pointF.x + "      " + endX)
                    LogUtil.e("SubtitleUI","checkInLiveWindow $startY" + "       " + pointF.y + "      " + endY)

                    offsetX = computeOffsetX(pair, offsetX, 0, width)
                    offsetY = computeOffsetY(pair, offsetY, 0, height)
                    break
                }
            }

        }
        // 返回调整后的偏移量
        return PointF(offsetX.toFloat(), offsetY.toFloat())
    }

    /**
     * Desc 计算X轴偏移量
     */
    private fun computeOffsetX(pair: Pair<PointF, PointF>,offset: Int,margin: Int,limit: Int): Int {
        // Positive moves right. Example: a left edge at -15 with margin 20 gives -(-15 - 20) = 35;
        // a right edge at 1100 with limit 1080 gives 1080 - 1100 - 20 = -40. When both edges
        // overflow, the right-edge result wins because it is computed last; with no overflow the
        // passed offset comes back unchanged.
        var result = offset
        if (pair.first.x < 0) {
            result = -(pair.first.x.toInt() - margin)
        }
        if (pair.second.x > limit) {
            result = (limit - pair.second.x - margin).toInt()
        }
        return result
    }

    /**
     * Desc 计算Y轴偏移量
     */
    private fun computeOffsetY(pair: Pair<PointF, PointF>,offset: Int,margin: Int,limit: Int): Int {
        // Signs are reversed from computeOffsetX: a top edge at -5 with margin 10 gives -5 - 10 =
        // -15, while a bottom edge at 1930 with limit 1920 gives 1930 - 1920 + 10 = 20. The bottom
        // result overrides the top one, and toInt truncates fractions.
        var result = offset
        if (pair.first.y < 0) {
            result = pair.first.y.toInt() - margin
        }
        if (pair.second.y > limit) {
            result = (pair.second.y - limit + margin).toInt()
        }
        return result
    }

}
