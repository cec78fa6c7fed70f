/*
 * Static helpers for the video editor. getBgmInfoWrapper turns the saved music config into a
 * BgmInfoWrapper and saves its volume under a bgmVolume_ key built by md5Hex of the path.
 * showMusicDialog rebuilds a key the same way from the wrapper's playUrl to read the volume back,
 * so both must hash the same string. The apply methods add packaged fx and caption animations to
 * timeline objects. computeCompileHeight and getCaptionSize pick sizes from a frame size, and
 * wrapCaptionText breaks caption text to fit a width measured on the caption itself.
 */
package R

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.syvavan.clip.module.util.GsonUtil
import app.core.KeyValueReader
import app.model2.AppConfig
import app.model2.Constants
import editor.EditingState
import editor.MusicSetFragment
import com.syvavan.clip.module.bean.BgmConfig
import com.syvavan.clip.module.bean.BgmInfo
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.bean.CaptionAnimationConfig
import com.syvavan.clip.module.bean.CartoonImgClip
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsVideoTrack
import com.tencent.mmkv.MMKV
import java.math.BigInteger
import java.security.MessageDigest

object EditorUtils {

    const val NONE = 0

    private val letters = (('a'..'z') + ('A'..'Z') + ('0'..'9'))

    /**
     * Returns null only when no config is stored or parsing gives null; every other path returns a
     * wrapper, and only a complete config also saves its volume.
     */
    fun getBgmInfoWrapper(): BgmInfoWrapper? {
        val bgmJson = KeyValueReader.readString("Key_Bgm_Config", "key", BgmConfig::class.java, "clazz", "Key_Bgm_Config")
        val bgmConfig = (if (bgmJson == null) null else GsonUtil.fromJson(bgmJson, BgmConfig::class.java)) as BgmConfig?
        if (bgmConfig == null) {
            return null
        }
        // An empty name or path yields a wrapper of type 0 instead of null. showMusicDialog treats
        // both cases as having no music.
        if (bgmConfig.name.isEmpty() || bgmConfig.path.isEmpty()) {
            var emptyWrapper = BgmInfoWrapper()
            emptyWrapper.type = 0
            return emptyWrapper
        }
        var bgmInfoWrapper = BgmInfoWrapper()
        // Any path starting with "http", including "https", counts as remote (type 1). Everything
        // else is stored as local media (type 2).
        if (bgmConfig.path.startsWith("http")) {
            bgmInfoWrapper.type = 1
            // Remote music keeps its name and path in a BgmInfo, while local music keeps them in a
            // LocalMedia's fileName and realPath.
            bgmInfoWrapper.bgmInfo = BgmInfo(bgmConfig.name, bgmConfig.path)
        } else {
            bgmInfoWrapper.type = 2
            bgmInfoWrapper.localBgmInfo = LocalMedia().apply {
                fileName = bgmConfig.name
                realPath = bgmConfig.path
            }
        }

        // The config's volume is saved as a fraction of 100, so 80 becomes 0.8, the form that
        // showMusicDialog multiplies back.
        val scaleFactor = bgmConfig.volume / 100f

        // 按路径的 MD5 保存背景音乐音量
        var bgmKey = "bgmVolume_" + md5Hex(bgmConfig.path)
        // Stored as the JSON text of the float, which showMusicDialog parses back as a Float.
        MMKV.defaultMMKV().encode(bgmKey, Gson().toJson(scaleFactor))
        return bgmInfoWrapper
    }

    /**
     * Adds the clip's border fx to the timeline from start for duration; the name only gates the
     * call, packageId picks the effect, and strength and configArr tune it.
     */
    fun applyBorder(
        mTimeline: NvsTimeline?,
        imgClip: CartoonImgClip,
        start: Long,
        duration: Long,
    ): Boolean {
        // A null timeline skips the block, and the method returns false.
        mTimeline?.run {
            // Any exception inside is printed, and the method then ends with false.
            try {
                val borderName = imgClip.border?.name
                if (borderName.isNullOrEmpty())
                    return false
                Logger.debug(" filterName : ${imgClip.border?.name} strength : ${imgClip.border?.strength}")
                // A null result from adding the effect falls through to the error log and returns
                // false. The method returns true only once the effect exists.
                val borderFx = addPackagedTimelineVideoFx(start, duration, imgClip.border?.packageId)
                borderFx?.run {
                    // Strength defaults to 1 when it is unset. Every configArr value is converted
                    // to a float expression variable.
                    setFilterIntensity(imgClip.border?.strength ?: 1F)
                    imgClip.border?.configArr?.let { list ->
                        for ((key, value) in list) {
                            setExprVar(key, value.toFloat())
                        }
                    }
                    return true
                }
                Logger.error("Failed to append packagedFx-->${imgClip.border?.name}")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Same steps as applyBorder, read from imgClip.filter: it returns false for a null timeline,
     * an empty name, an fx that could not be added or an exception.
     */
    fun applyFilter(
        mTimeline: NvsTimeline?,
        imgClip: CartoonImgClip,
        start: Long,
        duration: Long,
    ): Boolean {
        mTimeline?.run {
            try {
                val filterName = imgClip.filter?.name
                if (filterName.isNullOrEmpty())
                    return false
                Logger.debug(" filterName : ${imgClip.filter?.name} strength : ${imgClip.filter?.strength}")
                val filterFx = addPackagedTimelineVideoFx(start, duration, imgClip.filter?.packageId)
                filterFx?.run {
                    setFilterIntensity(imgClip.filter?.strength ?: 1F)
                    imgClip.filter?.configArr?.let { list ->
                        for ((key, value) in list) {
                            setExprVar(key, value.toFloat())
                        }
                    }
                    return true
                }
                Logger.error("Failed to append packagedFx-->${imgClip.filter?.name}")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Same steps again for imgClip.specialEffect; its catch names Exception, which in Kotlin is
     * java.lang.Exception, so it catches the same exceptions.
     */
    fun applySpecialEffect(
        mTimeline: NvsTimeline?,
        imgClip: CartoonImgClip,
        start: Long,
        duration: Long,
    ): Boolean {
        mTimeline?.run {
            try {
                val specialEffectName = imgClip.specialEffect?.name
                if (specialEffectName.isNullOrEmpty())
                    return false
                Logger.debug(" filterName : ${imgClip.specialEffect?.name} strength : ${imgClip.specialEffect?.strength}")
                val specialEffectFx = addPackagedTimelineVideoFx(start, duration, imgClip.specialEffect?.packageId)
                specialEffectFx?.run {
                    setFilterIntensity(imgClip.specialEffect?.strength ?: 1F)
                    imgClip.specialEffect?.configArr?.let { list ->
                        for ((key, value) in list) {
                            setExprVar(key, value.toFloat())
                        }
                    }
                    return true
                }
                Logger.error("Failed to append packagedFx-->${imgClip.specialEffect?.name}")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Gives the lower-case hex MD5 of the string, always 32 characters, used to build the
     * bgmVolume_ keys.
     */
    fun md5Hex(url: String): String {
        // Hashes the string's UTF-8 bytes, which is the default charset of toByteArray.
        val bytes = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        // Signum 1 reads the digest as a positive number, so the hex never gets a minus sign.
        val bi = BigInteger(1, bytes)
        // BigInteger drops leading zero digits, so padStart restores the fixed 32-character hex
        // form. For example, a digest starting with byte 0x0f would otherwise print as 31
        // characters and give a different volume key.
        return bi.toString(16).padStart(32, '0')
    }

    // 返回缩放过的视频的高度
    fun computeCompileHeight(width: Int, height: Int): Int {
        AppConfig.getInstance()
        // With zoom 1, every branch scales from a base of 1080.
        val zoom = 1.0f
        var scaledHeight = 0
        if (width > height) { //视频宽大于高 宽适配
            // Landscape example: 1920x1080 gives 1920, which is at most 3840, so the result is
            // 1080.
            scaledHeight = (1080 * zoom / height * width).toInt()
            // The value above is the width at height 1080; if it is over 3840, the height is
            // scaled to fit width 3840 instead, so 4000x1000 gives 4320 and then 3840 / 4000 *
            // 1000 = 960.
            scaledHeight = if (scaledHeight > 3840) { //压缩  缩放过的视频的宽度大于 最大的宽度
                (3840.0f / width * height).toInt()
            } else {
                1080
            }
        } else if (width == height) {
            // A square frame always gives 1080, whatever its size.
            scaledHeight = 1080
        } else { //视频的宽度小于 视频的高度 高适配
            // Portrait example: 720x1280 gives 1080 / 720 * 1280 = 1920, and the value is capped
            // at 3840.
            scaledHeight = (1080 * zoom / width * height).toInt()
            if (scaledHeight > 3840) { //压缩   缩放过的视频的高度大于 最大高度
                scaledHeight = 3840
            }
        }
        // The result is rounded down to an even number. For example, 1081 becomes 1080.
        if (scaledHeight % 2 != 0) {
            scaledHeight -= 1
        }
        return scaledHeight
    }

    fun checkClipGap(isDel: Boolean, index: Int, data: MutableList<CartoonImgClip>) {
        var clip = data[index]
        if (index < data.size - 1) {
            if (isDel) {
                var len1 = (clip.end - clip.start - 200.0f).toDouble()
                if (clip.effect != -1) {
                    len1 -= EditingState.transitionDuration
                }
                if (len1 < 200) {
                    return
                }
                val mClip2: CartoonImgClip = data.get(index + 1)
                val len2: Long = (mClip2.end - mClip2.start).toLong()
                if (mClip2.effect != -1) {
                    EditingState.clipList
                }
            } else {
                var len1 = clip.end - clip.start.toDouble()
                if (clip.effect != -1) {
                    len1 -= EditingState.transitionDuration
                }
                if (len1 < 200) {
                    return
                }
                val mClip2: CartoonImgClip = data.get(index + 1)
                val len2: Long = (mClip2.end - mClip2.start).toLong()
                if (mClip2.effect != -1) {
                    EditingState.clipList
                }
            }
        }
    }

    /**
     * A null track does nothing; index picks the transition slot on the track and trans picks the
     * name in EditingState.transitionNames. The duration is set only when a transition comes back.
     */
    fun setTransition(videoTrack: NvsVideoTrack?, index: Int, trans: Int) {
        videoTrack?.run {
            try {
                // The trans index must be valid for transitionNames. An out-of-range index is
                // caught below and no transition is set.
                setBuiltinTransition(index, EditingState.transitionNames[trans])?.apply {
                    setVideoTransitionDuration(400000, 1)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the text broken into equal-length lines so the caption fits txtWidth, with the width
     * measured on the caption itself.
     */
    fun wrapCaptionText(caption: NvsTimelineCaption, txtWidth: Float, source: String): String {
        if (source.isEmpty()) {
            return ""
        }
        caption.run {
            // This sets the caption's own text as a side effect. Corner 0 and corner 2 of the
            // bounding box give the measured width.
            this.text = source
            // The measurement needs the text in place, which is why the text is assigned before
            // the vertices are read.
            val vertex = this.getCaptionBoundingVertices(0)
            val textWidth = (vertex.get(2).x - vertex.get(0).x)
            if (textWidth <= txtWidth) {
                // The text already fits, so it is returned unchanged and the caption keeps this
                // text.
                return source
            }
            var ratio = textWidth / txtWidth
            // rowCount is the characters per line. For 25 characters with textWidth 500 and
            // txtWidth 200, the ratio is 2.5, so there are 10 characters per line, 2 full lines
            // and 5 left over: "10\n10\n5".
            var rowCount = (source.length / ratio).toInt() //每行字数
            // When the ratio exceeds the length, the division gives 0. Forcing 1 avoids a
            // divide-by-zero in the next step.
            if (rowCount == 0) {
                rowCount = 1
            }
            var randomRowCharCount = source.length / rowCount //行数
            var remainTotalCharCount = source.length % rowCount //剩余字数

            var resultLines = ""
            for (i in 0 until randomRowCharCount) {
                // Only full lines are built here; the remainder goes on its own last line after
                // the loop, so no line is longer than rowCount.
                var line = source.substring(i * rowCount, (i + 1) * rowCount)
                resultLines += line
                if (i < randomRowCharCount - 1) {
                    resultLines += "\n"
                }
            }
            if (remainTotalCharCount > 0) {
                var line =
                    source.substring(source.length - remainTotalCharCount, source.length)
                resultLines += "\n" + line
            }
            // A chunk that starts or ends with a newline from the source meets an inserted
            // newline, giving a blank line that is collapsed here.
            return removeDoubleNewlines(resultLines)
        }
    }

    /**
     * Each pass shortens the string, so the recursion always ends.
     */
    fun removeDoubleNewlines(input: String): String {
        return if (input.contains("\n\n")) {
            // A single replace does not catch overlapping pairs: "\n\n\n" becomes "\n\n", so it
            // repeats until no pair is left.
            removeDoubleNewlines(input.replace("\n\n", "\n"))
        } else {
            input
        }
    }

    /**
     * Only exact sizes match, and the pairs swap with orientation, so 1080x1920 and 1920x1080 give
     * the same numbers reversed; any other size, landscape ones included, gets 270.68 x 375.
     */
    fun getCaptionSize(w: Int, h: Int): Pair<Float, Float> {
        return when {
            w == 1080 && h == 1920 -> {
                Pair(211.3F, 375F)
            }

            w == 1920 && h == 1080 -> {
                Pair(375F, 211.3F)
            }

            w == 1080 && h == 1080 -> Pair(375f, 375f)

            w == 1440 && h == 1080 -> Pair(375f, 270.68f)
            else -> Pair(270.68f, 375f)
        }
    }

    /**
     * @param end 字幕时长，动画总时长超过该值时按比例缩短
     * @param config 字幕动画对象
     */
    fun applyCaptionAnimation(caption: NvsTimelineCaption,
        end: Long, config: CaptionAnimationConfig) {
        caption.apply {
            applyModularCaptionAnimation("")
            applyModularCaptionInAnimation("")
            applyModularCaptionOutAnimation("")
            // A combined animation takes precedence over separate in and out animations. All three
            // were cleared above so that earlier settings do not stack with the new ones.
            if (config.animComb.name.isNotEmpty() && (config.animComb.duration ?: 0.0) > 0) {
                var animDuration = ((config.animComb.duration ?: 0.0) * 1000).toLong()
                if (animDuration > end) {
                    // Durations are multiplied by 1000 before they are compared with end. Duration
                    // 3.0 with end 2000 gives 3000, which exceeds end, so the period becomes 1200.
                    animDuration = (end * 0.60f).toLong()
                }
                this.applyModularCaptionAnimation(config.animComb.packageId)
                this.setModularCaptionAnimationPeroid(animDuration.toInt())
            } else {
                // Missing durations count as 0, so when neither is set nothing is applied and all
                // three slots stay cleared.
                var inAnimDuration = ((config.animIn.duration ?: 0.0) * 1000).toLong()
                var outAnimDuration = ((config.animOut.duration ?: 0.0) * 1000).toLong()
                if ((inAnimDuration + outAnimDuration) > end) {
                    // Both sides get 30% of end, so together they take 60%. For in 1.5, out 1.0
                    // and end 2000, the total is 2500, so each becomes 600.
                    inAnimDuration = (end * 0.30f).toLong()
                    outAnimDuration = inAnimDuration
                }
                // A zero duration leaves that slot cleared.
                if (inAnimDuration > 0) {
                    // The package is applied first, then its duration, in the same units as end.
                    this.applyModularCaptionInAnimation(config.animIn.packageId)
                    this.setModularCaptionInAnimationDuration(inAnimDuration.toInt())
                }
                if (outAnimDuration > 0) {
                    this.applyModularCaptionOutAnimation(config.animOut.packageId)
                    this.setModularCaptionOutAnimationDuration(outAnimDuration.toInt())
                }
            }
        }
    }

    /**
     * The view only supplies the window token, and 0 passes no hide flags.
     */
    fun hideKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * Sets the current music fields in Constants from the wrapper before showing a
     * MusicSetFragment under the tag MusicSetDialog.
     */
    fun showMusicDialog(
        act: FragmentActivity,
        bgmInfoWrapper: BgmInfoWrapper?,
        dismissRunnable: Runnable
    ) {
        // One transaction carries the removal, the back stack entry and the show.
        val trans = act.supportFragmentManager.beginTransaction()
        val prev: Fragment? = act.supportFragmentManager.findFragmentByTag("MusicSetDialog")
        // Any earlier dialog with the same tag is removed in the same transaction, so only one
        // stays shown.
        prev?.let {
            trans.remove(it)
        }
        // Because of the back stack entry, Back pops the dialog together with this transaction.
        trans.addToBackStack(null)
        // Type 0 and null both reset the fields. The value 50 matches the 0.5 default volume used
        // below.
        if ((bgmInfoWrapper == null) || (bgmInfoWrapper.type == 0)) {
            Constants.mCurMusicName = ""
            Constants.mCurMusicPath = ""
            Constants.mCurMusicVolume = 50
        } else {
            Constants.mCurMusicName = bgmInfoWrapper.name
            Constants.mCurMusicPath = bgmInfoWrapper.playUrl
            var bgmKey = "bgmVolume_" + md5Hex(bgmInfoWrapper.playUrl)
            // The key is built as in getBgmInfoWrapper but from playUrl, so it finds only a volume
            // saved for that same string; a saved 0.8 becomes 80.
            val volumeJson = KeyValueReader.readString(bgmKey, "key", Float::class.java, "clazz", bgmKey)
            val volume = (if (volumeJson != null) GsonUtil.fromJson(volumeJson, Float::class.java) else null) as Float?
            Constants.mCurMusicVolume = ((volume ?: 0.5f) * 100).toInt()
        }
        MusicSetFragment().apply {
            show(trans, "MusicSetDialog")
            // The listener is set after show returns, with the activity and the dismiss runnable
            // passed to FragmentPopper.
            listener = FragmentPopper(act, dismissRunnable)
        }
    }
}
