package com.syvavan.clip.module.ui.act

import app.music.adapter.ImgTimelineAdapter
import app.music.adapter.ImgTimelineAdapter2
import app.music.adapter.SrtTimelineAdapter
import app.music.adapter.TimelineSrtAdapter
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.PointF
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.SrtPosition
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.bean.httpbean.WorksInfoResp
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.libcore.base.BaseActivity
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsTimelineVideoFx
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import R.ColorResources
import R.EditorUtils
import R.ScreenUtil
import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import app.database.CartoonDraftDao
import app.subtitle.entity.CartoonDraftWrapper
import app.clip.glue.MessageUtils
import app.clip.glue.SrtConfigKeys
import app.clip.glue.SrtConfigStore
import app.clip.glue.SrtConfigStore2
import io.reactivex.ObservableEmitter
import java.util.ArrayList
import app.repository.CartoonDraftRepository
import app.subtitle.CaptionFactory
import app.subtitle.MmkvStore
import app.editor.ui.SubtitleUI
import app.editor.ui.VideoBlurController

class VideoEditingAct : BaseActivity<VideoEditingVModel, ActVideoeditingBinding>(),
    View.OnClickListener {
    private val requestCode = 0

    private lateinit var subtitleUI: SubtitleUI
    private lateinit var videoPlayUI: VideoBlurController

    private lateinit var mTimeline: NvsTimeline
    private lateinit var draftBean: CartoonDraft

    private var imgAdapter: ImgTimelineAdapter2? = null
    private var srtAdapter: SrtTimelineAdapter? = null //字幕
    private var audioAdapter: TimelineSrtAdapter? = null

    private var transitionAdapter: ImgTimelineAdapter? = null
    private var currentCaption: NvsTimelineCaption? = null
    private var titleCaption: NvsTimelineCaption? = null
    private var stickerCaption: NvsTimelineCaption? = null

    private var currentPosition = 0L
    private var isPlaying = false

    private var canvasWidth = 0
    private var canvasHeight = 0
    private val undoStack = ArrayList<Any>()
    private val redoStack = ArrayList<Any>()

    private val logTag = ""

    // SrtConfig来自底部弹窗的翻译配置
    fun applyTitleStyle(srtConfig: SrtConfig, isSave: Boolean) {
        if (isSave) {
            // History is pushed before anything is changed, and before the null check below, so a
            // missing title caption still leaves a history entry when saving.
            pushHistory(true)
            Log.d("dkkkk", "adjustTitle")
        }
        // 获取canvas大小
        val canvasSize: ViewGroup.LayoutParams =
            mBinding.frame.layoutParams
        val screenWidth = ScreenUtil.getScreenWidth(this)
        val dp46 = ScreenUtil.dpToPx(this, 46f)
        val screenHeight = canvasSize.height

        val caption = titleCaption ?: return

        MessageUtils.showMessage("builder")

        val canvasW = canvasWidth
        val canvasH = canvasHeight

        val titleData: FilterConfig? = draftBean.titleEffectConfig

        // 字体文件路径：优先取配置字体的本地路径，否则取默认字体的本地路径
        val url = srtConfig.fontInfo?.url
        val fontPath: String?
        if (!url.isNullOrEmpty()) {
            // Local font paths are stored per font url as JSON strings. In this branch a missing
            // entry leaves fontPath null, with no fallback.
            val rawPath = MmkvStore.readMmkvString(String::class.java, "clazz", "fontLocalPath_$url")
            fontPath = if (rawPath == null) null else GsonUtil.fromJson(rawPath, String::class.java)
        } else {
            val rawFontInfo = KeyValueReader.readString(
                "defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo"
            )
            val defaultFontInfo: FontInfo? =
                if (rawFontInfo == null) null else GsonUtil.fromJson(rawFontInfo, FontInfo::class.java)
            val defaultUrl = defaultFontInfo?.url ?: ""
            val rawPath = MmkvStore.readMmkvString(String::class.java, "clazz", "fontLocalPath_$defaultUrl")
            // The built-in default path is used only when neither the default font info nor its
            // local path is stored.
            fontPath = (if (rawPath == null) null else GsonUtil.fromJson(rawPath, String::class.java))
                ?: ColorResources.defaultFontPath
        }

        val defaultFontSize = 30 // 默认fontSize
        val fontSizeRatio = 0.01f // fontSize 差值乘以倍率就是 scaleX
        val oldFontSize = caption.fontSize
        val scaleXY = caption.scaleX
        // True when the caption's current size already equals the configured size, so the branches
        // below that test it for false run only when the size is changing.
        val hasChangeFontSize = (oldFontSize == srtConfig.fontSize.toFloat())

        // 字体
        if (caption.fontFilePath != fontPath) {
            caption.setFontByFilePath(fontPath)
        }

        // 透明度
        caption.opacity = srtConfig.alpha
        // 描边宽度
        caption.outlineWidth = 14f
        // 设置字体加粗, 根据字体粗细接口返回值，来选择是否同时设置粗体。
        caption.setBold(false)
        // 字重设为66
        caption.weight = 66
        // 水平居中
        caption.textAlignment = 1

        // 描边:描边颜色不透明，描边宽度生效：最大宽度为 16。
        if (srtConfig.borderColor != null
            && caption.outlineColor != CaptionFactory.toNvsColor(srtConfig.borderColor)
        ) {
            caption.drawOutline = true
            caption.outlineColor = CaptionFactory.toNvsColor(srtConfig.borderColor)
            // A null borderWidth means 4, so the width becomes 8. Width is always twice the
            // configured value.
            caption.outlineWidth = (srtConfig.borderWidth ?: 4) * 2f
        }
        // 背景
        if (srtConfig.backgroundColor != null
            && caption.backgroundColor != (CaptionFactory.toNvsColor(srtConfig.backgroundColor))
        ) {
            caption.backgroundColor = CaptionFactory.toNvsColor(srtConfig.backgroundColor)
            // 背景圆角 半径
            caption.backgroundRadius = 0F
        }
        // 阴影颜色
        if (srtConfig.shadowColor?.isNotEmpty() == true
            && srtConfig.shadowOffset != null
            // 颜色不一样才更新，因为好像阴影颜色不透明时会有黑色描边出现
            && (caption.shadowColor != CaptionFactory.toNvsColor(srtConfig.shadowColor))
            // 偏移坐标不一样才更新阴影，会导致闪烁
            && (caption.shadowOffset != srtConfig.shadowOffset)
        ) {
            // 阴影颜色
            caption.shadowColor = CaptionFactory.toNvsColor(srtConfig.shadowColor)
            // 阴影偏移
            caption.shadowOffset = srtConfig.shadowOffset
        }
        // 字体颜色
        if (caption.textColor != CaptionFactory.toNvsColor(srtConfig.color)) {
            caption.textColor = CaptionFactory.toNvsColor(srtConfig.color)
        }
        // 字号
        if (caption.fontSize != srtConfig.fontSize.toFloat()) {
            caption.fontSize = srtConfig.fontSize.toFloat()
        }
        // 注册标题效果让scaleX作为动画，不要直接设置
        if (titleData != null && hasChangeFontSize == false) {
            val scaleValue =
                (srtConfig.fontSize - defaultFontSize) * fontSizeRatio + 0.5f
            caption.scaleX = scaleValue * 1
            caption.scaleY = scaleValue * 1
        }
        // 同先换行处理
        val hasNewLine = false
        // Since hasNewLine is false, the text is re-wrapped only when the size changes and the
        // draft has no title effect config.
        if (hasNewLine == true || (hasChangeFontSize == false && titleData == null)) {
            // 清除已存在的字幕换行
            val textString = caption.text.replace("\n", "")
            // 去除已存在的换行后，计算新的换行处理
            val c = canvasW - srtConfig.position.x
            // Wrap width is the full canvas when centred horizontally, otherwise the room right of
            // the caption. Example: canvasW 1080 and x 200 give 880.
            val v = if (srtConfig.position.isMidX) {
                canvasW.toFloat()
            } else {
                c * 1f
            }
            val finalTextWithNewlines = EditorUtils.wrapCaptionText(caption, v, textString)
            caption.text = finalTextWithNewlines
        }

        // 添加到视频画面的自由位置 ，要在调换行，字号，缩放后计算画面高度
        val captionVertices = caption.getCaptionBoundingVertices(0)
        if (captionVertices != null && captionVertices.size >= 4) {
            val position: SrtPosition = srtConfig.position
            // 初始坐标为居中
            // 坐标是字幕画面底部中心点
            val firstPoint = captionVertices[0] // 左下角
            val thirdPoint = captionVertices[2] // 右上角
            val subW = thirdPoint.x - firstPoint.x  //字幕最上的一行的宽度
            val subH = thirdPoint.y - firstPoint.y  // 整个字幕的高度，字幕框
            // Offsets from the canvas centre. canvasW / 2 is integer division. Example: canvasW
            // 1080, x 100, subW 400 gives 540 - (100 + 200) = 240, applied as -240.
            val midX = (canvasW / 2 - (position.x + subW / 2f))
            val midY = (canvasH / 2 - (position.y - subH / 2))
            val preCTran = caption.captionTranslation
            // Type 1 always resets the caption to the centre, ignoring x and y.
            if (position.type == 1) {
                // Each call adds to the existing translation, so the previous offset is cancelled
                // first to return the caption to the centre.
                caption.translateCaption(PointF(-preCTran.x, -preCTran.y))
                caption.translateCaption(PointF(0f, 0f))
            } else {
                // When the caption would overflow the canvas width, only the earlier scale is
                // restored and the position is left as it was.
                val overWidth = position.x / 2f + subW >= canvasW // 超出屏幕
                if (overWidth) {
                    caption.scaleX = scaleXY
                    caption.scaleY = scaleXY
                } else {
                    caption.translateCaption(PointF(-preCTran.x, -preCTran.y))
                    if (position.isMidX && position.isMidY) {
                        caption.translateCaption(PointF(0f, 0f))
                    } else if (position.isMidX) {
                        caption.translateCaption(PointF(0f, midY))
                    } else if (position.isMidY) {
                        caption.translateCaption(PointF(-midX, 0f))
                    } else {
                        caption.translateCaption(PointF(-midX, midY))
                    }
                }
            }
        }

        seekTo(currentPosition)

        // 保存标题配置
        val key = mViewModel.draftId ?: 0L
        val finalKey =
            SrtConfigKeys.buildKey(srtConfig, "data", "cartoonTitleConfig_", key)
        SrtConfigStore2.saveSrtConfig(
            srtConfig,
            SrtConfigStore.encode(finalKey, "key", srtConfig, "any"),
            finalKey
        )
        subtitleUI.updateCaption(titleCaption)
        subtitleUI.recordTitlePosition(titleCaption)
    }

    fun onWorksInfoLoaded(resp: WorksInfoResp?): Unit {
        LogUtil.i(logTag, "跳转重绘界面：$resp")
        return Unit
    }

    fun onLoadWorksEvent(flag: Boolean?): Unit {
        loadWorks()
        return Unit
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onExportConfirm(confirmed: Boolean): Unit {
        if (confirmed) {
            openExportOrPreview(true)
        }
        return Unit
    }

    fun onDialogDismiss(dialog: DialogInterface) {
        finish()
    }

    fun onResourceState(data: StateData<*>): Unit {
        if (data.isSuccess()) {
            downloadResources()
        }
        return Unit
    }

    fun onImgTimelineItemSelected(position: Int): Unit {
        pausePlayback()
        // Posted so the scroll runs after the view's pending work, once playback has been paused.
        mBinding.rvImgtimeline.post { scrollImgTimeline(position) }
        return Unit
    }

    // 按草稿 id 查询草稿并发送给下游
    fun loadDraftWrapper(emitter: ObservableEmitter<CartoonDraftWrapper?>) {
        val repository = CartoonDraftRepository.getInstance()
        val draftId = mViewModel.draftId ?: 0L
        val dao: CartoonDraftDao = repository.database.getFileDao()
        // One bind argument, the draft id. A null draftId queries id 0.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM cartoondraftwrapper where id=?", 1)
        query.bindLong(1, draftId)
        // Room throws if this thread is inside a suspending transaction, because this is a
        // blocking query.
        dao.__db.assertNotSuspendingTransaction()
        val db: RoomDatabase = dao.__db
        var wrapper: CartoonDraftWrapper? = null
        val cursor: Cursor = query(db, query, false, null)
        try {
            // Each lookup throws if the column is absent. The finally block still closes the
            // cursor.
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val typeIndex = getColumnIndexOrThrow(cursor, "type")
            val draftIndex = getColumnIndexOrThrow(cursor, "draft")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val extInfoIndex = getColumnIndexOrThrow(cursor, "extInfo")
            val taskIdIndex = getColumnIndexOrThrow(cursor, "taskId")
            val displayIdIndex = getColumnIndexOrThrow(cursor, "displayId")
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            // Only the first row is read. With no row, wrapper stays null and null is emitted.
            if (cursor.moveToFirst()) {
                val title = if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex)
                val type = cursor.getInt(typeIndex)
                val draft = if (cursor.isNull(draftIndex)) null else cursor.getString(draftIndex)
                val createdAt = cursor.getLong(createdAtIndex)
                val updatedAt = cursor.getLong(updatedAtIndex)
                val extInfo = if (cursor.isNull(extInfoIndex)) null else cursor.getString(extInfoIndex)
                val taskId = if (cursor.isNull(taskIdIndex)) null else cursor.getString(taskIdIndex)
                val displayId = if (cursor.isNull(displayIdIndex)) null else cursor.getString(displayIdIndex)
                val found = CartoonDraftWrapper(title, type, draft, createdAt, updatedAt, extInfo, taskId, displayId)
                found.syncedAt = cursor.getLong(idIndex)
                wrapper = found
            }
        } finally {
            // The cursor is closed and the query returned to Room's pool even when reading fails.
            cursor.close()
            query.release()
        }
        emitter.onNext(wrapper)
    }

    fun onShowAlterPopupEvent(): Unit {
        showAlterPopup()
        return Unit
    }

    /**
     * 递归移除时间线上的所有视频特效
     */
    fun removeAllVideoFx() {
        // Without a timeline there is nothing to remove.
        if (!::mTimeline.isInitialized) {
            return
        }
        val videoFx: NvsTimelineVideoFx? = mTimeline.firstTimelineVideoFx
        // The first effect is removed each time until none is left. This uses one stack frame per
        // effect.
        if (videoFx != null) {
            mTimeline.removeTimelineVideoFx(videoFx)
            removeAllVideoFx()
        }
    }

    fun onVideoBlurChanged(): Unit {
        videoPlayUI.applyBlurConfig(true)
        val blurConfig: VideoBlurConfig? = videoPlayUI.blurConfig
        // History is recorded after the blur config has been applied.
        pushHistory(false)
        return Unit
    }

    fun onHistoryReset(): Unit {
        // Both stacks are emptied, then the current state is pushed as the only entry.
        undoStack.clear()
        redoStack.clear()
        pushHistory(true)
        return Unit
    }

}
