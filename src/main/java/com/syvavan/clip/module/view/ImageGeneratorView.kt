/*
 * Builds a poster-like view tree from nested ImageGeneratorInfo layers and renders it into a
 * bitmap. addLayer turns each layer into a RelativeLayout, positioned and sized through scale and
 * filled with a QR code, a remote image or a solid color, optionally with text on top, then
 * recurses into the layer's children. Remote images are only queued in pendingImages.
 * renderPreview lays the tree out at width×height and either draws it at once or waits for every
 * queued load before handing off to ViewSnapshotObserver, so it must run after all layers are
 * added.
 */
package com.syvavan.clip.module.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.util.Pair
import androidx.core.widget.TextViewCompat
import com.syvavan.clip.module.bean.ImageGeneratorInfo
import com.syvavan.imageloader.ThunderImageLoader
import com.syvavan.imageloader.widget.ThunderImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.noober.background.drawable.DrawableCreator
import app.clip.glue.FullScreenTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ui.ThumbnailLoadCallback
import app.ui.ViewSnapshotObserver
import R.ToastUtil
import java.util.Hashtable

open class ImageGeneratorView(context: Context) : RelativeLayout(context) {

    companion object {
        const val unset = 0
    }

    /**
     * Multiplier from layer units to pixels; with scale 2, a size of [100, 50] becomes 200×100 px.
     */
    var scale: Float = 2f
    /**
     * Target size for renderPreview, read here as width/height; getWidth()/getHeight() calls
     * return the View's laid-out size instead.
     */
    @JvmField var width: Int = unset
    @JvmField var height: Int = unset
    /**
     * Each entry pairs a target image view with Pair(corner radius in px, image URL); addLayer
     * fills it and renderPreview consumes it.
     */
    var pendingImages: ArrayList<Pair<Any, Any>>? = null
    @JvmField var handler: Handler? = null

    /**
     * 按设定尺寸布局后绘制成图片；有待加载的远程图片时先等全部加载完成
     */
    fun renderPreview(fullScreenTask: FullScreenTask) {
        //按设定尺寸测量并布局
        layout(0, 0, width, height)
        // Measuring with EXACTLY specs forces the root to width×height, and the second layout
        // places the children at their measured sizes.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(0, 0, measuredWidth, measuredHeight)
        if (pendingImages.isNullOrEmpty()) {
            // getWidth()/getHeight() here are the laid-out View sizes, which equal the measured
            // ones after the layout above.
            val bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            draw(canvas)
            if (bitmap != null) {
                fullScreenTask.act.saveBitmap(bitmap, fullScreenTask.action)
            } else {
                ToastUtil.showToast("创建默认图片失败", fullScreenTask.act)
            }
        } else {
            val mutableListOf: MutableList<Observable<Any>> = mutableListOf()
            for (image in pendingImages ?: arrayListOf()) {
                // Entries with a null view, radius or URL are skipped and get no load.
                if (image.first != null && image.second != null && (image.second as Pair<*, *>).first != null && (image.second as Pair<*, *>).second != null) {
                    mutableListOf.add(Observable.create<Any> {
                        ThunderImageLoader.loadRoundDrawable(context,
                            (image.second as Pair<*, *>).second as String,
                            (image.second as Pair<*, *>).first as Int,
                            ThumbnailLoadCallback(this, image, it))
                    })
                }
            }
            // zip emits only once every source has emitted, so the snapshot runs after all image
            // callbacks report. The results are replaced by true and observed on the main thread.
            Observable.zip(mutableListOf) {
                true
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(ViewSnapshotObserver(this, fullScreenTask))
        }
    }

    fun addLayer(parent: RelativeLayout, layerInfo: ImageGeneratorInfo) {
        //最外层以相对布局为根布局进行参数设置
        val frameLayout: RelativeLayout = RelativeLayout(context)
        val parentLp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        // A size with two values fixes both sides; a single value fixes only the width, and the
        // height wraps content.
        val sizeEle: Boolean = (layerInfo.size != null && layerInfo.size?.size!! >= 2)

        if (sizeEle) {
            parentLp.width = (layerInfo.size!![0] * scale * 1f).toInt()
            parentLp.height = (layerInfo.size!![1] * scale * 1f).toInt()
        } else if (layerInfo.size != null && layerInfo.size?.size!! >= 1) {
            parentLp.width = (layerInfo.size!![0] * scale * 1f).toInt()
        }
        // pos gives top-left margins inside the parent layer, scaled like size: [10, 20] at scale
        // 2 gives margins 20 and 40. Without pos the layer is centered.
        if (layerInfo.pos != null && layerInfo.pos?.size!! >= 2) {
            parentLp.leftMargin = (layerInfo.pos!![0] * scale * 1f).toInt()
            parentLp.topMargin = (layerInfo.pos!![1] * scale * 1f).toInt()
        } else {
            parentLp.addRule(CENTER_IN_PARENT)
        }
        parent.addView(frameLayout, parentLp)

        // Fill priority: a QR code wins over bgImgUrl, which wins over bgColor, and only one fill
        // is applied.
        if (!TextUtils.isEmpty(layerInfo.qrCodeContent)) {
            val inner = ThunderImageView(context)
            inner.scaleType = ImageView.ScaleType.FIT_XY
            frameLayout.addView(inner, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            if (layerInfo.size != null && layerInfo.size?.size!! >= 2) {
                val content = layerInfo.qrCodeContent
                val widthPix = (layerInfo.size!![0] * scale * 1f).toInt()
                val heightPix = (layerInfo.size!![1] * scale * 1f).toInt()
                // 生成二维码图片
                var qrBitmap: Bitmap? = null
                if (!TextUtils.isEmpty(content) && widthPix >= 0 && heightPix >= 0) {
                    try {
                        val hints = Hashtable<EncodeHintType, Any>()
                        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
                        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                        hints[EncodeHintType.MARGIN] = 2
                        // Uses error level H with a margin of 2 modules, and the matrix is encoded
                        // at the exact pixel size. Each set bit then becomes a black pixel and
                        // each clear bit a white one, in a row-major array.
                        val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints)
                        val pixels = IntArray(widthPix * heightPix)
                        for (y in 0 until heightPix) {
                            for (x in 0 until widthPix) {
                                if (bitMatrix.get(x, y)) {
                                    pixels[y * widthPix + x] = Color.BLACK
                                } else {
                                    pixels[y * widthPix + x] = Color.WHITE
                                }
                            }
                        }
                        val bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888)
                        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix)
                        qrBitmap = bitmap
                    } catch (e: WriterException) {
                        e.printStackTrace()
                        qrBitmap = null
                    }
                }
                inner.setImageDrawable(BitmapDrawable(qrBitmap))
            }
        } else if (!TextUtils.isEmpty(layerInfo.bgImgUrl)) {
            val circle = ThunderImageView(context)
            circle.scaleType = ImageView.ScaleType.FIT_XY
            frameLayout.addView(circle, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            var radius = 0
            // Only the first radius value is used, scaled, as a uniform corner radius.
            if (layerInfo.radius != null && layerInfo.radius?.size!! > 0) {
                radius = (layerInfo.radius!![0] * scale).toInt()
            }
            // The image is not loaded here. The view and its radius/URL are queued for
            // renderPreview, so pendingImages must already be non-null.
            pendingImages!!.add(
                Pair(
                    circle, Pair(radius, layerInfo.bgImgUrl),
                )
            )
        } else if (!TextUtils.isEmpty(layerInfo.bgColor)) {
            DrawableCreator.Builder().setSolidColor(
                Color.parseColor(
                    layerInfo.bgColor,
                )
            ).apply {
                // Four radius values are needed. Indices 0, 3, 1 and 2 are passed in that order to
                // setCornersRadius, each scaled and truncated to whole pixels.
                if (layerInfo.radius != null && layerInfo.radius?.size!! >= 4) {
                    setCornersRadius(
                        (layerInfo.radius!![0] * scale * 1f).toInt().toFloat(),
                        (layerInfo.radius!![3] * scale * 1f).toInt().toFloat(),
                        (layerInfo.radius!![1] * scale * 1f).toInt().toFloat(),
                        (layerInfo.radius!![2] * scale * 1f).toInt().toFloat()
                    )
                }
                frameLayout.background = build()
            }
        }

        if (!TextUtils.isEmpty(layerInfo.text)) {
            val textView: AppCompatTextView = AppCompatTextView(context)
            val tvLp: RelativeLayout.LayoutParams
            // In a fixed box the text fills it and auto-sizes between 1×scale and textSize×scale
            // px in 1 px steps, so long text shrinks to fit.
            if (sizeEle) {
                tvLp = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                tvLp.addRule(RelativeLayout.CENTER_IN_PARENT)
                textView.gravity = Gravity.CENTER
                // 设置自动调整文字大小
                try {
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        textView,
                        (1f * scale).toInt(),
                        (scale * layerInfo.textSize).toInt(),
                        1,
                        TypedValue.COMPLEX_UNIT_PX
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (layerInfo.size != null && layerInfo.size?.size!! >= 1) {
                // With a fixed width only, the text spans the width and its height wraps; with no
                // size, the text view wraps both ways.
                tvLp = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * layerInfo.textSize).toInt().toFloat())
            } else {
                tvLp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * layerInfo.textSize).toInt().toFloat())
            }
            frameLayout.addView(textView, tvLp)
            // For textType 1 the text view is added, but neither its color nor its text is set.
            if (layerInfo.textType != 1) {
                textView.setTextColor(Color.parseColor(layerInfo.textColor))
                textView.text = layerInfo.text
            }
            // Bold is faked on the paint in addition to the bold typeface; italic alone clears
            // fake bold.
            if (layerInfo.textWeight == 1 && layerInfo.textStyle == 1) {
                // 字体加粗加斜体
                val paint = textView.paint
                paint.isFakeBoldText = true
                val typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
                paint.setTypeface(typeface)
            } else if (layerInfo.textWeight == 1) {
                val paint = textView.paint
                paint.isFakeBoldText = true
                val typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                paint.setTypeface(typeface)
            } else if (layerInfo.textStyle == 1) {
                val paint = textView.paint
                paint.isFakeBoldText = false
                val typeface = Typeface.defaultFromStyle(Typeface.ITALIC)
                paint.setTypeface(typeface)
            }
        }
        // 递归处理子图层
        val subLayers = layerInfo.children
        // Children are added into this layer's frame, so their pos margins are relative to it, and
        // their own values are scaled the same way.
        if (!subLayers.isNullOrEmpty()) {
            for (subLayer in subLayers) {
                addLayer(frameLayout, subLayer)
            }
        }
    }

}
