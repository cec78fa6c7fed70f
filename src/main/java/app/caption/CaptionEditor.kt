/*
 * Lets the user pick a subtitle caption or a title caption on the video preview and move, scale or
 * rotate it. A tap goes to matches, which tests it against the cached corner points of each
 * caption and switches editState. The editing methods pause playback, show the DrawRect overlay
 * and attach a gesture handler to it. saveEdits reads the caption's corners, translation and
 * rotation back into the two ScaleAndRotateBean objects and hands both to the view model. The
 * style popups load a per-project SrtConfig from MmkvStore, or a default one, and pass changes to
 * listener objects that receive this editor.
 */
package app.caption

import android.graphics.PointF
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.clip.ui2.TitleModificationHolder
import app.collections.DragDrawRectUI
import com.syvavan.clip.module.util.GsonUtil
import app.editing.callback.Callback
import app.editor3.EmojiToVideoHolder
import app.editor.EditState
import app.editor.ui.CoordinateMatcher
import R.MaterialHolder
import app.subtitle.MmkvStore
import app.transition.GeometryUtil
import app.video.editing.ScaleAndRotateBean
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.databinding.ActivityBaseVideoEditingV2Binding
import com.syvavan.clip.module.databinding.ItemTitleModificationBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.view.DrawRectParentView
import com.syvavan.clip.module.view.FyLiveWindow
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import com.lxj.xpopup.XPopup
import com.meicam.sdk.NvsCaption
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.LogUtils
import kotlin.jvm.internal.Ref
import app.clip.glue.StringUtils

class CaptionEditor(
    val drawRect: DrawRect,
    drawRectContainer: DrawRectParentView,
    val liveWindow: FyLiveWindow,
    val nvsSteamViewModel: NvsSteamSecondRationViewModel,
    val viewModel: VideoSecondRationViewModel,
    val bottomMenuHolder: Callback,
    val activity: AppCompatActivity,
    val itemTitleModificationBinding: ItemTitleModificationBinding,
) : CoordinateMatcher {
    /**
     * When set, refreshRunnable makes the transformView of this holder's activity visible again
     * after editing closes.
     */
    var emojiHolder: EmojiToVideoHolder? = null
    /**
     * The caption that the gesture handler and saveEdits act on; editSubtitle and editTitle
     * finally take it from NvsSteamManager.
     */
    var currentCaption: NvsTimelineCaption? = null
    var subtitleCaption: NvsTimelineCaption? = null
    var titleCaption: NvsTimelineCaption? = null
    var titleDialog: TitleModificationHolder? = null
    /**
     * The four corners of the subtitle in view coordinates, filled by collectVertices and used
     * both for hit-testing and for drawing the overlay.
     */
    val subtitleRect = ArrayList<PointF>()
    val titleRect = ArrayList<PointF>()
    /**
     * IDLE means no caption is being edited, EDIT_HEAD means the title is being edited and
     * EDIT_SUBTEXT means the subtitle is being edited.
     */
    var editState = EditState.IDLE
    val subtitleScaleRotate: ScaleAndRotateBean? = ScaleAndRotateBean(null, null, null, null, false)
    val titleScaleRotate: ScaleAndRotateBean? = ScaleAndRotateBean(null, null, null, null, false)
    /**
     * Closes editing; the title dialog's onBack posts it 50 ms later on the main thread.
     */
    val refreshRunnable = Runnable {
        if (isEditingSubtitle()) currentCaption?.let {
            // If the subtitle was being edited, its transform is applied to all captions through
            // the manager before the state is reset.
            NvsSteamManager.getInstance().updateAllCaption(null, subtitleScaleRotate)
        }
        editState = EditState.IDLE
        emojiHolder?.let {
            (it.activity.viewBinding as ActivityBaseVideoEditingV2Binding).transformView.visibility =
                View.VISIBLE
        }
        drawRect.visibility = View.GONE
        titleDialog?.binding?.linearTitleBtn?.visibility = View.GONE
        LogUtil.i("CaptionUI", "字幕编辑已关闭")
    }
    var titleText: String = ""

    init {
        DragDrawRectUI(drawRect, liveWindow)
        drawRect.visibility = View.GONE
        // The listeners get this editor, so they can call back into its methods while
        // NvsSteamManager runs.
        NvsSteamManager
            .getInstance()
            .setOnCationListener(CaptionChangeListener(this))
        NvsSteamManager
            .getInstance()
            .addOnNvsSteamStateListener(
                CaptionStateListener(this)
            )
    }

    /**
     * Returns true only when the tap starts editing a caption.
     */
    override fun matches(
        x: Float,
        y: Float,
    ): Boolean {
        var flag = false
        LogUtil.i("CaptionUI", "被点击：x:$x,y:$y")
        // The title is checked first, using titleRect as last collected. If the title is already
        // being edited, the tap falls through to the subtitle test.
        if (!isEditingTitle() && GeometryUtil.containsPoint(x, y, titleRect)) {
            editState = EditState.EDIT_HEAD
            LogUtil.i("CaptionUI", "点击了标题:$editState")
            editTitle()
            flag = true
        } else {
            // The subtitle corners are refreshed from the manager's current caption before the
            // test, so the hit area follows the latest position.
            collectVertices(
                NvsSteamManager
                    .getInstance()
                    .currentCaption,
                subtitleRect
            )
            if (!isEditingSubtitle() && GeometryUtil.containsPoint(x, y, subtitleRect)) {
                editSubtitle()
                flag = true
                LogUtil.i("CaptionUI", "点击了字幕:$editState")
            }
        }
        return flag
    }

    fun showSubtitleDialog() {
        LogUtil.i("CaptionUI", "showSubtitleDialog")
        // With no current caption, no popup is shown and the editing state does not change.
        val caption = NvsSteamManager.getInstance().currentCaption ?: return
        // A shared holder lets EmptyCaptionListener and CaptionTextWatcher read and update the
        // same text while the popup is open.
        val textRef = Ref.ObjectRef<String>()
        textRef.element = caption.text
        // The output resolution height is passed to every listener and to the default config,
        // which is based on height.
        val carryHeight = NvsSteamManager.getInstance().resolutionHeight.toFloat()
        val projectId = viewModel.localId ?: 0L
        // The key joins a prefix, the project id and a suffix; when localId is missing, id 0 is
        // used. When nothing is stored, the default is used.
        val config =
            MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", StringUtils.concat("cartoonSrtConfig_", projectId, "key"))
                ?.let { GsonUtil.fromJson(it, SrtConfig::class.java) as SrtConfig? }
                ?: SrtConfig.srtDefaultByHeight(carryHeight)
        // Editing mode starts before the popup opens, so the overlay is visible while the style is
        // being changed.
        editSubtitle()
        val popup = SrtStyleNewPopup(
            activity,
            "请在文本框中输入标题文案",
            textRef.element,
            FontSizeConfirmListener(carryHeight, this),
            config.fontInfo,
            MaterialHolder.materialInfo.fontList,
            FontSelectionListener(carryHeight, this),
            FontStyle(config.color, config.borderColor, config.backgroundColor, config.shadowColor, config.shadowOffset, config.styleIndex, config.borderWidth),
            FontStyleListener(carryHeight, this),
            config.fontSize,
            CaptionStyleListener(carryHeight, this),
            textRef.element,
            EmptyCaptionListener(textRef, carryHeight, this),
            null,
            srtConfig = config,
        )
        popup.onTextChangeListener = CaptionTextWatcher(textRef, carryHeight, this)
        XPopup
            .Builder(activity)
            .asCustom(popup)
            .show()
    }

    fun showTitleDialog() {
        // titleText keeps its earlier value when the data has no title.
        viewModel.narrateData?.title?.let {
            titleText = viewModel.narrateData?.title ?: ""
        }
        // Passing true skips creating the title modification holder and only enters editing mode.
        editTitle(true)
        val projectId = viewModel.localId ?: 0L
        val config =
            MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", StringUtils.concat("cartoonTitleConfig_", projectId, "key"))
                ?.let { GsonUtil.fromJson(it, SrtConfig::class.java) as SrtConfig? }
                ?: SrtConfig.titleDefault()
        val popup = SrtStyleNewPopup(
            activity,
            "请在文本框中输入标题文案",
            titleText,
            TitleConfirmListener(this),
            config.fontInfo,
            MaterialHolder.materialInfo.fontList,
            FontSelectListener(this),
            FontStyle(config.color, config.borderColor, config.backgroundColor, config.shadowColor, config.shadowOffset, config.styleIndex, config.borderWidth),
            FontStyleListener2(this),
            config.fontSize,
            FontSizeListener(this),
            titleText,
            CaptionConfirmListener(this),
            null,
            srtConfig = config,
        )
        popup.onTextChangeListener = TitleTextListener(this)
        XPopup
            .Builder(activity)
            .asCustom(popup)
            .show()
    }

    fun refreshSubtitleAttributes() {
        // This reads subtitleCaption rather than currentCaption, and it changes the stored bean
        // without changing editState.
        collectVertices(subtitleCaption, subtitleRect)
        subtitleScaleRotate
            ?.translateCaptionPf = subtitleCaption?.captionTranslation
        subtitleScaleRotate
            ?.angle = subtitleCaption?.rotationZ
        LogUtil.i("CaptionUI", "更新字幕属性：$subtitleScaleRotate")
        drawRect.setDrawRect(subtitleRect)
        drawRect.mode = 0
        drawRect.invalidate()
        nvsSteamViewModel.captionData?.scaleAndRotateBean = subtitleScaleRotate
    }

    fun isEditingTitle() = editState == EditState.EDIT_HEAD

    fun isEditingSubtitle() = editState == EditState.EDIT_SUBTEXT

    fun editSubtitle() {
        NvsSteamManager.getInstance().pause()
        // This value is replaced a few lines below by the manager's current caption.
        currentCaption = subtitleCaption
        editState = EditState.EDIT_SUBTEXT
        drawRect.visibility = View.VISIBLE
        drawRect.setDrawRect(subtitleRect)
        drawRect.mode = 0
        drawRect.invalidate()
        currentCaption = NvsSteamManager.getInstance().currentCaption
        // A new gesture handler replaces any earlier touch listener on the overlay.
        drawRect.setOnTouchListener(CaptionGestureHandler(this))
    }

    /**
     * Only the caption being edited is read back, but both beans are always saved, even in IDLE,
     * where neither is updated.
     */
    fun saveEdits() {
        if (isEditingSubtitle()) {
            collectVertices(currentCaption, subtitleRect)
            subtitleScaleRotate
                ?.translateCaptionPf = currentCaption?.captionTranslation
            subtitleScaleRotate
                ?.angle = currentCaption?.rotationZ
            LogUtil.i("CaptionUI", "更新字幕属性：$subtitleScaleRotate")
            drawRect.setDrawRect(subtitleRect)
            drawRect.mode = 0
            drawRect.invalidate()
            nvsSteamViewModel.captionData?.scaleAndRotateBean = subtitleScaleRotate
        } else if (isEditingTitle()) {
            collectVertices(currentCaption, titleRect)
            titleScaleRotate?.translateCaptionPf = currentCaption?.captionTranslation
            titleScaleRotate?.angle = currentCaption?.rotationZ
            drawRect.setDrawRect(titleRect)
            drawRect.mode = 0
            drawRect.invalidate()
            nvsSteamViewModel.titleData?.scaleAndRotateBean = titleScaleRotate
        }
        nvsSteamViewModel.saveSubtitleConfig(subtitleScaleRotate, titleScaleRotate)
    }

    fun editTitle(isEditTitleModify: Boolean = false) {
        // Playback pauses before editing, so the caption stays on screen while it is dragged.
        NvsSteamManager.getInstance().pause()
        currentCaption = titleCaption
        editState = EditState.EDIT_HEAD
        drawRect.visibility = View.VISIBLE
        drawRect.setDrawRect(titleRect)
        drawRect.mode = 0
        drawRect.invalidate()
        currentCaption = NvsSteamManager.getInstance().currentTitle
        drawRect.setOnTouchListener(CaptionGestureHandler(this))

        if (isEditTitleModify) {
            return
        }

        // A new holder wraps the same binding on each call; its back action closes editing through
        // the delayed refreshRunnable.
        titleDialog = TitleModificationHolder(itemTitleModificationBinding).apply {
            this.controller = CaptionHolder(this@CaptionEditor)
            this.onBack = {
                Global.getMainThreadHandler().postDelayed(refreshRunnable, 50L)
            }
        }
        LogUtil.i("TitleModificationDialog", "显示 标题弹框修改")

        titleDialog?.binding?.linearTitleBtn?.visibility = View.VISIBLE

    }

    /**
     * Fills array with the caption's bounding corners, mapped from canonical coordinates to view
     * coordinates by the live window.
     */
    fun collectVertices(
        caption: NvsCaption?,
        array: MutableList<PointF>?,
    ) {
        LogUtils.i("CaptionUI", "real-recordPosition")
        val vertices = caption?.getCaptionBoundingVertices(4)
        // A null caption or fewer than four vertices leaves array unchanged, so the last known
        // corners stay in use.
        if ((vertices?.size ?: 0) < 4) {
            return
        }
        val liveWindow = liveWindow
        // The list is cleared only after the check has passed, then refilled in vertex order.
        array?.clear()
        for (index in 0 until vertices!!.size) {
            val eve = liveWindow.mapCanonicalToView(vertices[index])
            array?.add(eve)
        }
        LogUtil.i("CaptionUI", "recordPosition:$array")
    }
}
