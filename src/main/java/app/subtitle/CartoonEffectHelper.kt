/*
 * Appends one still image from a CartoonImgClip to an NvsVideoTrack and animates it with property
 * video fx keyframes: a slow pan along Y or X, or a zoom in or out, chosen by the clip's effect
 * value 0 to 5. applyEffect first copies its arguments into the object's shared fields and derives
 * a per-frame step from the clip length. It then reads the image size without decoding pixels to
 * pick the frame size, and reads a stored background type. The effect branch reads those fields
 * back, so each call overwrites them and ColorResources.clipDuration for the next one. When asked,
 * it passes the new clip's track index and scene to the EffectCallback.
 */
package app.subtitle

import R.ColorResources
import R.EditorUtils
import android.graphics.BitmapFactory
import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import com.syvavan.clip.module.bean.CartoonImgClip
import com.meicam.sdk.NvsVideoTrack
import kotlin.math.PI
import kotlin.math.sin

/**
 * 漫画效果辅助类
 * 提供漫画效果应用功能
 */
object CartoonEffectHelper {
    // 漫画剪辑
    var cartoonClip: CartoonImgClip? = null
    
    // 视频轨道
    var videoTrack: NvsVideoTrack? = null
    
    // 时长
    var duration: Int = 0
    
    // 帧宽高
    var frameWidth: Int = 0
    var frameHeight: Int = 0
    
    // 背景类型
    var backgroundType: Int = 0
    
    // 是否使用延迟
    var useDelay: Boolean = false
    
    // 是否通知回调
    var notifyCallback: Boolean = false
    
    // 效果回调
    var callback: EffectCallback? = null
    
    // 预定义的常量
    val pairZero = arrayOf(1, 0)
    val pairTwo = arrayOf(3, 2)
    val pairFour = arrayOf(5, 4)
    val combinedFour = arrayOf(1, 0, 5, 4)
    val combinedTwo = arrayOf(1, 0, 3, 2)
    
    // 步长计算
    var scaleStep = 0.2f / (30 * ColorResources.clipDuration / 1000)
    var transStep = scaleStep
    
    /**
     * 最大公约数
     */
    fun gcd(a: Int, b: Int): Int {
        // Euclid's algorithm: gcd(1920, 1080) goes through (1080, 840), (840, 240), (240, 120),
        // (120, 0) and returns 120; gcd(a, 0) returns a.
        return if (b != 0) gcd(b, a % b) else a
    }
    
    /**
     * 应用漫画效果
     */
    fun applyEffect(
        isVertical: Boolean,
        applyBg: Boolean,
        data: CartoonImgClip,
        duration: Double,
        track: NvsVideoTrack,
        width: Int,
        height: Int,
        callback: EffectCallback
    ) {
        // The effect branch reads videoTrack, cartoonClip and this.duration back from these fields
        // rather than from the parameters. this.duration is the clip's Int length in milliseconds,
        // while the Double parameter named duration feeds only calculatedStep.
        this.videoTrack = track
        this.cartoonClip = data
        this.duration = data.duration
        
        // 计算时长相关参数
        val colorList = ColorResources.colorList
        // Written before totalTime and the remainTime checks below, so in every branch remainTime
        // comes out equal to this.duration.
        ColorResources.clipDuration = this.duration.toFloat()
        val totalTime = ColorResources.clipDuration
        // Example: duration = 1.0 gives (10 − 6) × 500 + 4000 = 6000, then × 30 / 1000 = 180
        // frames, so 0.2 / 180 ≈ 0.0011.
        val calculatedStep = 0.2f / (((10 * duration - 6) * 500 + 4000).toFloat() * 30 / 1000)
        val durationStep = 0.2f / (30 * totalTime / 1000)
        
        // 计算步长
        this.scaleStep = durationStep
        this.transStep = durationStep
        // The smaller step wins, so the longer of the two lengths sets the pace and the total
        // change over the clip stays at about 0.2 or less; the two assignments above are replaced
        // here.
        this.scaleStep = minOf(calculatedStep, durationStep)
        this.transStep = minOf(calculatedStep, this.transStep)
        
        // 获取图片尺寸
        val destPath = EditorUtils.NONE
        val pathImg = data.path!!
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
        // outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(pathImg, options)
        
        val size = Pair(options.outWidth, options.outHeight)
        
        // 设置帧宽高
        if(size.first >= width){
            this.frameWidth = width
            this.frameHeight = height
        }else {
            this.frameWidth = size.first
            this.frameHeight = size.second
        }
        
        // 获取背景类型
        val clazz = Int::class.java
        val storedValue = KeyValueReader.readString("cartoonBgType", "key", clazz, "clazz", "cartoonBgType")
        // The stored string is decoded to an Int; a missing value becomes 0, and only 1 changes
        // the output below.
        val bgType = (if (storedValue == null) null else GsonUtil.fromJson(storedValue, clazz)) as Int?
        this.backgroundType = bgType ?: 0
        
        // 设置延迟标志
        this.useDelay = isVertical
        
        // 设置是否通知回调
        this.notifyCallback = applyBg
        
        // 设置回调
        this.callback = callback
        
        // 计算宽高比
        if (height != 0 && height != 0) {
            val w = width
            val h = height
            // Reduces the size to a ratio, e.g. 1080 × 1920 has gcd 120 and gives "9:16".
            val g = gcd(w, h)
            val rw = w / g
            val rh = h / g
            val ratioStr = "$rw:$rh"
            // 常见宽高比，目前不做区分处理
            when (ratioStr) {
                "4:3" -> {}
                "1:1" -> {}
                "9:16" -> {}
                "3:4" -> {}
                "16:9" -> {}
            }
        }
        
        // 根据效果类型应用不同的效果
        when(cartoonClip!!.effect){
            0 -> {
                // Y 方向平移
                val remainTime = if (this.duration.toFloat() >= ColorResources.clipDuration) ColorResources.clipDuration else this.duration.toFloat()
                val valSec = remainTime / 33.333332f
                val intSec = valSec.toInt()
                // allCount is the number of 30 fps frames, rounded up: 1010 ms gives 30.3, so 30
                // plus 1 for the remainder, 31.
                val allCount = intSec + (if (remainTime % 33.333332f > 0f) 1 else 0)
                // The trim out is the millisecond duration times 1000, in the track's microsecond
                // time base. If appendClip returns null, every clip?. call below is skipped, but
                // the callback still runs.
                val clip = videoTrack?.appendClip(cartoonClip!!.path, 0L, this.duration * 1000L)
                clip?.enablePropertyVideoFx(true)
                // Scaling by 1.2 leaves 10% of the frame spare on each side, the same as the ±0.1
                // frame start offset.
                clip?.propertyVideoFx?.setFloatVal("Scale X", 1.2)
                clip?.propertyVideoFx?.setFloatVal("Scale Y", 1.2)
                clip?.propertyVideoFx?.setFloatValAtTime("Trans Y", 0.1 * frameHeight, 0L)
                var timeX = 0L
                // With useDelay, a second keyframe holds the start value until 200000 µs (0.2 s),
                // and timeX pushes the end keyframe later by the same amount.
                if(useDelay){
                    clip?.propertyVideoFx?.setFloatValAtTime("Trans Y", 0.1 * frameHeight, 200000L)
                    timeX = 200000L
                }
                // With the 1010 ms example and step ≈ 0.0066, the move is 30 × 0.0066 ≈ 0.198 of
                // frameHeight, ending near −0.098 × frameHeight.
                val endTrans = 0.1* frameHeight - scaleStep * (allCount-1)*frameHeight
                val totalTime1 = (remainTime * 1000).toLong()
                val endTime = timeX + totalTime1
                clip?.propertyVideoFx?.setFloatValAtTime("Trans Y", endTrans, endTime)
                
                // 按正弦权重分配位移，生成平滑过渡的关键帧
                val remainValue = -scaleStep * (allCount-1)*frameHeight
                // One keyframe per whole 50 ms slot; under 50 ms the array is empty, the loops do
                // nothing and only the end keyframe set above remains.
                val numTime = totalTime1 / 50000
                val valueArray = DoubleArray(numTime.toInt()){0.0}
                var sum = 0.0
                for (i in valueArray.indices) {
                    // Weight 0 is sin(0) = 0, so the first keyframe keeps the start value. The
                    // shares in valueDis add up to remainValue.
                    valueArray[i] = sin(PI * i / valueArray.size)
                    sum += valueArray[i]
                }
                // Each weight is divided by the sum and scaled by remainValue, so small steps sit
                // at both ends and the largest in the middle.
                val valueDis = valueArray.map { it / sum * remainValue }
                var currentValue = 0.0
                for (i in valueArray.indices) {
                    currentValue += valueDis[i]
                    // The slot length uses integer division before multiplying: 1010000 µs over 20
                    // slots gives 50500 µs, so keyframes fall at 50500, 101000 … plus timeX, and
                    // the last never lands after endTime.
                    val currentTime1 = totalTime1 / (valueArray.size) * (i + 1) + timeX
                    val trans = 0.1 * frameHeight + currentValue
                    clip?.propertyVideoFx?.setFloatValAtTime("Trans Y", trans, currentTime1)
                }
                // Only background type 1 switches to Fill mode with a 64 blur radius; any other
                // value leaves the fx defaults.
                if(this.backgroundType == 1){
                    clip?.propertyVideoFx?.setMenuVal("Fill Mode", "Fill")
                    clip?.propertyVideoFx?.setFloatVal("Background Blur Radius", 64.0)
                }
                if(notifyCallback){
                    // clipCount − 1 is the index of the clip just appended, since appendClip adds
                    // it at the end of the track.
                    this.callback?.setEntry(videoTrack!!.clipCount - 1, cartoonClip!!.scene)
                }
            }
            1 -> {
                // Y 方向平移
                val remainTime = if (this.duration.toFloat() >= ColorResources.clipDuration) ColorResources.clipDuration else this.duration.toFloat()
                val valSec = remainTime / 33.333332f
                val intSec = valSec.toInt()
                val allCount = intSec + (if (remainTime % 33.333332f > 0f) 1 else 0)
                val clip = videoTrack?.appendClip(cartoonClip!!.path, 0L, this.duration * 1000L)
                clip?.enablePropertyVideoFx(true)
                clip?.propertyVideoFx?.setFloatVal("Scale X", 1.2)
                clip?.propertyVideoFx?.setFloatVal("Scale Y", 1.2)
                clip?.propertyVideoFx?.setFloatValAtTime("Trans Y", -0.1 * frameHeight, 0L)
                var timeX = 0L
                if(useDelay){
                    clip?.propertyVideoFx?.setFloatValAtTime("Trans Y", -0.1 * frameHeight, 200000L)
                    timeX = 200000L
                }
                // The same pan as effect 0 but in the opposite direction, from −0.1 × frameHeight
                // upward, with only start and end keyframes and no sine-weighted steps between
                // them.
                clip?.propertyVideoFx?.setFloatValAtTime("Trans Y", -0.1*frameHeight + scaleStep * (allCount-1)*frameHeight, (remainTime * 1000).toLong() + timeX)
                if(this.backgroundType == 1){
                    clip?.propertyVideoFx?.setMenuVal("Fill Mode", "Fill")
                    clip?.propertyVideoFx?.setFloatVal("Background Blur Radius", 64.0)
                }
                if(notifyCallback){
                    this.callback?.setEntry(videoTrack!!.clipCount - 1, cartoonClip!!.scene)
                }
            }
            2 -> {
                // X 方向平移
                val remainTime = if (this.duration.toFloat() >= ColorResources.clipDuration) ColorResources.clipDuration else this.duration.toFloat()
                val valSec = remainTime / 33.333332f
                val intSec = valSec.toInt()
                val allCount = intSec + (if (remainTime % 33.333332f > 0f) 1 else 0)
                val clip = videoTrack?.appendClip(cartoonClip!!.path, 0L, this.duration * 1000L)
                clip?.enablePropertyVideoFx(true)
                clip?.propertyVideoFx?.setFloatVal("Scale X", 1.2)
                clip?.propertyVideoFx?.setFloatVal("Scale Y", 1.2)
                clip?.propertyVideoFx?.setFloatValAtTime("Trans X", -0.1 * frameWidth, 0L)
                var timeX = 0L
                if(useDelay){
                    clip?.propertyVideoFx?.setFloatValAtTime("Trans X", -0.1 * frameWidth, 200000L)
                    timeX = 200000L
                }
                // Pans along X from −0.1 × frameWidth toward positive values by at most about 0.2
                // of the width, since both branches use scaleStep × (allCount − 1).
                clip?.propertyVideoFx?.setFloatValAtTime("Trans X", -0.1*frameWidth + scaleStep * (allCount-1)*frameWidth, (remainTime * 1000).toLong() + timeX)
                if(this.backgroundType == 1){
                    clip?.propertyVideoFx?.setMenuVal("Fill Mode", "Fill")
                    clip?.propertyVideoFx?.setFloatVal("Background Blur Radius", 64.0)
                }
                if(notifyCallback){
                    this.callback?.setEntry(videoTrack!!.clipCount - 1, cartoonClip!!.scene)
                }
            }
            3 -> {
                // X 方向平移
                val remainTime = if (this.duration.toFloat() >= ColorResources.clipDuration) ColorResources.clipDuration else this.duration.toFloat()
                val valSec = remainTime / 33.333332f
                val intSec = valSec.toInt()
                val allCount = intSec + (if (remainTime % 33.333332f > 0f) 1 else 0)
                val clip = videoTrack?.appendClip(cartoonClip!!.path, 0L, this.duration * 1000L)
                clip?.enablePropertyVideoFx(true)
                clip?.propertyVideoFx?.setFloatVal("Scale X", 1.2)
                clip?.propertyVideoFx?.setFloatVal("Scale Y", 1.2)
                clip?.propertyVideoFx?.setFloatValAtTime("Trans X", 0.1 * frameWidth, 0L)
                var timeX = 0L
                if(useDelay){
                    clip?.propertyVideoFx?.setFloatValAtTime("Trans X", 0.1 * frameWidth, 200000L)
                    timeX = 200000L
                }
                // The mirror of effect 2: starts at +0.1 × frameWidth and moves toward negative
                // values.
                clip?.propertyVideoFx?.setFloatValAtTime("Trans X", 0.1*frameWidth - scaleStep * (allCount-1)*frameWidth, (remainTime * 1000).toLong() + timeX)
                if(this.backgroundType == 1){
                    clip?.propertyVideoFx?.setMenuVal("Fill Mode", "Fill")
                    clip?.propertyVideoFx?.setFloatVal("Background Blur Radius", 64.0)
                }
                if(notifyCallback){
                    this.callback?.setEntry(videoTrack!!.clipCount - 1, cartoonClip!!.scene)
                }
            }
            4 -> {
                // 放大
                val remainTime = if (this.duration.toFloat() >= ColorResources.clipDuration) ColorResources.clipDuration else this.duration.toFloat()
                val valSec = remainTime / 33.333332f
                val intSec = valSec.toInt()
                val allCount = intSec + (if (remainTime % 33.333332f > 0f) 1 else 0)
                val clip = videoTrack?.appendClip(cartoonClip!!.path, 0L, this.duration * 1000L)
                clip?.enablePropertyVideoFx(true)
                // Scale gets keyframes here instead of a fixed value, because the scale itself is
                // what animates.
                clip?.propertyVideoFx?.setFloatValAtTime("Scale X", 1.2, 0L)
                clip?.propertyVideoFx?.setFloatValAtTime("Scale Y", 1.2, 0L)
                var timeX = 0L
                if(useDelay){
                    clip?.propertyVideoFx?.setFloatValAtTime("Scale X", 1.2, 200000L)
                    clip?.propertyVideoFx?.setFloatValAtTime("Scale Y", 1.2, 200000L)
                    timeX = 200000L
                }
                // Uses transStep, which equals scaleStep after applyEffect; in the 1010 ms example
                // the scale grows from 1.2 to about 1.2 + 0.198 = 1.398.
                clip?.propertyVideoFx?.setFloatValAtTime("Scale X", 1.2+transStep * (allCount-1), (remainTime * 1000).toLong() + timeX)
                clip?.propertyVideoFx?.setFloatValAtTime("Scale Y", 1.2+transStep * (allCount-1), (remainTime * 1000).toLong() + timeX)
                if(this.backgroundType == 1){
                    clip?.propertyVideoFx?.setMenuVal("Fill Mode", "Fill")
                    clip?.propertyVideoFx?.setFloatVal("Background Blur Radius", 64.0)
                }
                if(notifyCallback){
                    this.callback?.setEntry(videoTrack!!.clipCount - 1, cartoonClip!!.scene)
                }
            }
            5 -> {
                // 缩小
                val remainTime = if (this.duration.toFloat() >= ColorResources.clipDuration) ColorResources.clipDuration else this.duration.toFloat()
                val valSec = remainTime / 33.333332f
                val intSec = valSec.toInt()
                val allCount = intSec + (if (remainTime % 33.333332f > 0f) 1 else 0)
                val clip = videoTrack?.appendClip(cartoonClip!!.path, 0L, this.duration * 1000L)
                clip?.enablePropertyVideoFx(true)
                clip?.propertyVideoFx?.setFloatValAtTime("Scale X", 1.2, 0L)
                clip?.propertyVideoFx?.setFloatValAtTime("Scale Y", 1.2, 0L)
                var timeX = 0L
                if(useDelay){
                    clip?.propertyVideoFx?.setFloatValAtTime("Scale X", 1.2, 200000L)
                    clip?.propertyVideoFx?.setFloatValAtTime("Scale Y", 1.2, 200000L)
                    timeX = 200000L
                }
                // Shrinks by the same amount, so with the 1010 ms example the scale ends near 1.2
                // − 0.198 = 1.002 and stays at about 1.0 or above.
                clip?.propertyVideoFx?.setFloatValAtTime("Scale X", 1.2 - transStep * (allCount-1), (remainTime * 1000).toLong() + timeX)
                clip?.propertyVideoFx?.setFloatValAtTime("Scale Y", 1.2 - transStep * (allCount-1), (remainTime * 1000).toLong() + timeX)
                if(this.backgroundType == 1){
                    clip?.propertyVideoFx?.setMenuVal("Fill Mode", "Fill")
                    clip?.propertyVideoFx?.setFloatVal("Background Blur Radius", 64.0)
                }
                if(notifyCallback){
                    this.callback?.setEntry(videoTrack!!.clipCount - 1, cartoonClip!!.scene)
                }
            }
        }
    }
}
