/*
 * Adds styled captions to an NvsTimeline. createCaption adds one caption from the builder's start
 * time to the timeline's end, and appendSrtCaption adds one modular caption spanning a single Srt
 * entry. Both resolve a font path from MMKV and apply SrtConfig outline, background, shadow, color
 * and size through toNvsColor. They then apply any scale, rotation and translation from a
 * ScaleAndRotateBean, and return null when nothing can be added.
 */
package app.subtitle

import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import app.subtitle.MmkvStore.readMmkvString
import app.video.editing.ScaleAndRotateBean
import R.ColorResources
import R.EditorUtils
import R.Logger
import android.graphics.Color
import android.graphics.PointF
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.SrtConfig
import com.meicam.sdk.NvsColor
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption

/**
 * 创建Caption
 */
class CaptionFactory(builder: CaptionFactoryBuilder) {
    /**
     * Scaled by 1000 to give createCaption's in point.
     */
    val startSeconds = builder.start

    /**
     * 创建字幕
     */
    fun createCaption(
        timeline: NvsTimeline,
        title: String,
        srtConfig: SrtConfig,
        filterConfig: FilterConfig?,
        dragBean: ScaleAndRotateBean?, isFromCartoon: Boolean?
    ): NvsTimelineCaption? {
        // An empty title adds nothing and yields null.
        if (title.length == 0) {
            return null
        }
        // A non-empty font url reads its local path from MMKV under fontLocalPath_ plus the url.
        // If nothing is stored there, the path stays null, because only the default-font branch
        // falls back to ColorResources.defaultFontPath.
        val fontPath: String? = if (null != srtConfig.fontInfo?.url. takeUnless { it.isNullOrEmpty() }) {
            readMmkvString(String::class.java, "clazz", "fontLocalPath_${srtConfig.fontInfo!!.url!!}")
                ?.let { GsonUtil.fromJson(it, String::class.java) }
        } else {
            var inputText = KeyValueReader.readString("defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo")
            val defaultFont = if (inputText != null) GsonUtil.fromJson(inputText, FontInfo::class.java) else null
            readMmkvString(String::class.java, "clazz", "fontLocalPath_${defaultFont?.url ?: ""}")
                ?.let { GsonUtil.fromJson(it, String::class.java) } ?: ColorResources.defaultFontPath
        }
        // E.g. start 3 gives 3000; start 0 gives 10000 when isFromCartoon is true and 0 when it is
        // false or null.
        val inPoint = if (startSeconds * 1000 == 0L && isFromCartoon == true) 10000L else startSeconds * 1000
        // The length timeline.duration - inPoint runs the caption to the timeline's end; the text
        // is set only after styling.
        val caption = timeline.addCaption("", inPoint, timeline.duration - inPoint, null) ?: return null
        filterConfig?.let {
            // The style package goes on first, so the explicit settings below follow it.
            caption.applyCaptionStyle(it.packageId)
        }
        caption.setFontByFilePath(fontPath)
        caption.setOutlineWidth(14f)
        caption.setBold(false) //加粗
        caption.setWeight(66) //66显示黑体，不显示时为0  100 是显示普通字体
        caption.setTextAlignment(1) //文本居中 0x0 left ,0x1 center,0x2 right
        srtConfig.let {
            if (it.borderColor != null) {//字幕描边
                caption.setDrawOutline(true)
                caption.setOutlineColor(toNvsColor(it.borderColor))
                // The width is converted to Int and doubled, e.g. 3 gives 6f; with no width, the
                // default 4 doubled gives 8f.
                caption.setOutlineWidth(it.borderWidth?.toInt()?.times(2)?.toFloat() ?: (4).times(2).toFloat())
            }
            if (it.backgroundColor != null) {//字幕背景颜色
                caption.setBackgroundColor(toNvsColor(it.backgroundColor))
                caption.setBackgroundRadius(0f)
            }
            val shadowColor = it.shadowColor
            if (shadowColor != null && shadowColor.isNotEmpty() && it.shadowOffset != null) {//阴影颜色和距离 shadowOffset 可能为0
                caption.setShadowColor(toNvsColor(it.shadowColor))
                caption.setShadowOffset(it.shadowOffset)
            }
            caption.textColor = toNvsColor(it.color) //字幕颜色
            caption.fontSize = it.fontSize.toFloat() //字号尺寸
            caption.opacity = it.alpha //透明度 范围0~1：0为透明，1为不透明

            if (filterConfig != null) {//特效字幕
                // E.g. fontSize 30 gives 0.5, 50 gives 0.7 and 80 gives 1.0; captions without
                // filterConfig are not scaled here.
                val srtRatio = 0.5f + (it.fontSize - 30) * 0.01f //根据字体大小确定缩放比例，字体越大缩放越大
                caption.scaleX = srtRatio
                caption.scaleY = srtRatio
            }
        }

        caption.text = title


        // A null dragBean or a null isVertical gives horizontal layout.
        caption.setVerticalLayout(dragBean?.isVertical == true)
        dragBean?.let {
            Logger.debug("onDrag==scaleAndRotateBean:$it")
            // Scale and rotation need assetAnchor, scaleFactor and angle all to be non-null. Each
            // scaleFactor element scales about the anchor in turn and must be a Number, or the
            // cast throws; one rotation follows, and the translation below does not depend on
            // these fields.
            it.assetAnchor?.let {
                dragBean.scaleFactor?.let {
                    if (dragBean.angle != null) {
                        it.forEach {
                            caption.scaleCaption((it as Number).toFloat(), dragBean.assetAnchor) //缩放
                        }
                        caption.rotateCaption(dragBean.angle!!.toFloat()) //旋转
                    }
                }
            }
            dragBean.translateCaptionPf?.let {
                caption.translateCaption(it)
            }
        }

        return caption
    }

    companion object {

        /**
         * Adds a caption for srts[index] only; index must lie within srts, or the lookup throws.
         */
        @JvmStatic
        fun appendSrtCaption(
            timeline: NvsTimeline, containerWidth: Int,
            srtConfig: SrtConfig, srts: ArrayList<Srt>, index: Int, scaleAndRotateBean: ScaleAndRotateBean?
        ): NvsTimelineCaption? {
            if (srts.isEmpty()) {
                return null
            }
            // Same font lookup and fallback as createCaption.
            val fontPath = if (null != srtConfig.fontInfo?.url.takeIf { !it.isNullOrEmpty() }) {
                readMmkvString(String::class.java, "clazz", "fontLocalPath_${srtConfig.fontInfo!!.url!!}")
                    ?.let { GsonUtil.fromJson(it, String::class.java) }
            } else {
                var inputText = KeyValueReader.readString("defaultFontInfo", "key", FontInfo::class.java, "clazz", "defaultFontInfo")
                val defaultFont = if (inputText != null) GsonUtil.fromJson(inputText, FontInfo::class.java) else null
                readMmkvString(String::class.java, "clazz", "fontLocalPath_${defaultFont?.url ?: ""}")
                    ?.let { GsonUtil.fromJson(it, String::class.java) } ?: ColorResources.defaultFontPath
            }
            Logger.debug("appendCartoonSrt2Timeline:$index")
            val srt = srts[index]
            // A missing start, end or text adds nothing.
            if (srt.start == null || srt.end == null || srt.text == null) {
                return null
            }
            // Each time is scaled by 1000 and truncated, so start 1.5 and end 4.25 give in point
            // 1500 and duration 2750.
            val caption = timeline.addModularCaption(
                srt.text ?: "",
                ((srt.start?:0.0) * 1000).toLong(),  //timeline时间以ms为单位
                (((srt.end?:0.0) * 1000).toLong()) - ((srt.start?:0.0) * 1000).toLong(),  //timeline时间以ms为单位
            )
            //可缺省的，是否需要模板动画
            caption ?: return null
            if (srt.captionAnimationConfig != null)
                // The animation gets the duration divided by 1000 in integer math, so 2750 becomes
                // 2.
                EditorUtils.applyCaptionAnimation(
                    caption,
                    ((((srt.end ?: 0.0) * 1000).toLong()) - ((srt.start ?: 0.0) * 1000).toLong()) / 1000,
                    srt.captionAnimationConfig!!
                )
            caption.setFontByFilePath(fontPath)
            caption.setOutlineWidth(14f)
            caption.setBold(false)
            caption.setWeight(66)
            // Unlike createCaption, this path sets a centered anchor and applies no opacity or
            // font-size scaling.
            caption.setAnchorPoint(PointF(0.5f, 0.5f))
            caption.setTextAlignment(1)
            srtConfig.let {
                if (it.borderColor != null) {//字幕描边
                    caption.setDrawOutline(true)
                    caption.setOutlineColor(toNvsColor(it.borderColor))
                    caption.setOutlineWidth(it.borderWidth?.toInt()?.times(2)?.toFloat() ?: (4).times(2).toFloat())
                }
                if (it.backgroundColor != null) {//字幕背景颜色
                    caption.setBackgroundColor(toNvsColor(it.backgroundColor))
                    caption.setBackgroundRadius(0f)
                }
                val shadowColor = it.shadowColor
                if (shadowColor != null && shadowColor.isNotEmpty() && it.shadowOffset != null) {//阴影颜色和距离 shadowOffset 可能为0
                    caption.setShadowColor(toNvsColor(it.shadowColor))
                    caption.setShadowOffset(it.shadowOffset)
                }
                caption.textColor = toNvsColor(it.color) //字幕颜色
                caption.fontSize = it.fontSize.toFloat() //字号尺寸

                // 字幕需要重新计算自动换行.
                val containerRight = containerWidth - it.position.x
                // The wrap width is containerWidth when position.isMidX, else containerWidth minus
                // position.x, e.g. 1080 - 200 = 880. The result replaces the raw text passed to
                // addModularCaption.
                caption.text = EditorUtils.wrapCaptionText(
                    caption, if (it.position.isMidX) containerWidth.toFloat() else containerRight, srt.text ?: ""
                )
            }
            // Same transform steps as createCaption, but vertical layout is never set here.
            scaleAndRotateBean?.let {
                Logger.debug("onDrag==scaleAndRotateBean:$scaleAndRotateBean")
                it.assetAnchor?.let {
                    scaleAndRotateBean.scaleFactor?.let {
                        if (scaleAndRotateBean.angle != null) {
                            it.forEach {
                                caption.scaleCaption((it as Number).toFloat(), scaleAndRotateBean.assetAnchor) //缩放
                            }
                            caption.rotateCaption(scaleAndRotateBean.angle!!.toFloat()) //旋转
                        }
                    }
                }
                scaleAndRotateBean.translateCaptionPf?.let {
                    caption.translateCaption(it)
                }
            }
            return caption
        }

        /**
         * Null or empty input gives null; a string that Color.parseColor cannot read throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun toNvsColor(colorStr: String?): NvsColor? {
            if (null == colorStr || colorStr.isEmpty()) {
                return null
            }

            val c = NvsColor(1f, 1f, 1f, 1f)
            val color = Color.parseColor(colorStr)
            // -0x1000000 masks the top byte and ushr avoids sign extension. E.g. #80FF0000 gives a
            // ≈ 0.50, r = 1, g = 0, b = 0, and six-digit strings get a = 1.
            c.a = (color and -0x1000000).ushr(24) / 255f
            c.r = (color and 0xFF0000).shr(16) / 255f
            c.g = (color and 0xFF00).shr(8) / 255f
            c.b = (color and 0xFF) / 255f
            return c
        }
    }

}
