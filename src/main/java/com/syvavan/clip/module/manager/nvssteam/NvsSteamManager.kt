/*
 * Keeps one engine timeline and every handle it puts on it, so later calls can change or remove
 * them: the cover still, per-clip transforms, subtitle and title captions, timeline fx keyed by
 * kind and start, and wipe-off, blur and mosaic regions. The order of use is create, connect to a
 * live window, fill the tracks, then prepare; destroy removes the timeline and forgets every
 * handle and listener. Merge, split and sound-export jobs each build a private manager, compile
 * its timeline to a file and destroy it when the engine reports the end.
 * splitVideoIntoScenesExportNext drives the split one scene at a time from the compile callback.
 */
package com.syvavan.clip.module.manager.nvssteam

import android.content.Context
import android.graphics.PointF
import R.EditorUtils
import R.TimelineBackground
import app.export.CompileCallback
import app.export.CompileHandler
import app.model2.BackgroundInfo
import app.subtitle.CaptionFactory
import app.subtitle.CaptionFactory.Companion.toNvsColor
import app.subtitle.CaptionFactoryBuilder
import app.video.editing.ScaleAndRotateBean
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.meicam.sdk.NvsAudioClip
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsLiveWindow
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import com.meicam.sdk.NvsTimelineVideoFx
import com.meicam.sdk.NvsVideoClip
import com.meicam.sdk.NvsVideoResolution
import com.meicam.sdk.NvsVideoTrack
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.bean.SceneInfo
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.bean.VideoBackgroundConfig
import com.syvavan.clip.module.bean.VideoSegmentInfo
import java.io.File
import java.util.Hashtable
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * 美摄引擎的封装：一条时间线（视频轨、配音轨、背景音乐轨）及其播放、字幕、特效和导出。
 *
 * Times given to and returned by the manager are in milliseconds, except [duration], which is the
 * engine's microseconds. The shared instance drives the
 * editing screens; a screen or job may also make its own.
 */
class NvsSteamManager : ClipEditorApi {

    /**
     * Log tag, also used by splitVideoIntoScenesExportNext.
     */
    val TAG = "NvsSteamManager"

    /**
     * Read on every use, so the manager always works with the engine's single streaming context.
     */
    val mStreamingContext: NvsStreamingContext
        get() = NvsStreamingContext.getInstance()

    /**
     * Null before create and after destroy; most methods return quietly while it is null.
     */
    var timeline: NvsTimeline? = null
        private set
    private var videoTrack: NvsVideoTrack? = null
    private var audioTrack: NvsAudioTrack? = null
    private var bgmTrack: NvsAudioTrack? = null
    private var liveWindow: NvsLiveWindow? = null
    /**
     * Set by prepare and cleared by resetState; isPrepare needs both this and a timeline.
     */
    private var prepared = false

    /** Size of the last timeline made, kept after destroy so the next screen can make the same. */
    var resolutionWidth = 0
        private set
    var resolutionHeight = 0
        private set

    /** The cover still, if any; clip indexes count the clips without it. */
    private var coverClip: NvsVideoClip? = null
    /**
     * Transform per clip index (indexes without the cover), built up by updateAnimalClip and
     * toMirror and dropped when a clip is replaced or gets a new background.
     */
    private val animations = HashMap<Int, CartoonImgClip.Animation>()

    /**
     * Subtitle captions in the order added; captionIndex is the fallback for currentCaption when
     * none covers the playhead.
     */
    private val captions = ArrayList<NvsTimelineCaption>()
    private var titleCaption: NvsTimelineCaption? = null
    var captionIndex = -1

    /**
     * Timeline fx by kind (FX_FILTER, FX_BORDER, FX_SPECIAL), each map keyed by start in ms, so
     * there is at most one fx per kind and start.
     */
    private val fxByKind = HashMap<Int, MutableMap<Long, NvsTimelineVideoFx>>()
    /** The kind the next addTimeVideoFx adds to: the kind cleaned last. */
    private var timeFxKind = FX_FILTER
    /**
     * Every wipe-off blur added is listed, so removeWipeOffCaption() can drop them all; blur and
     * mosaic keep only one each.
     */
    private val wipeOffFx = ArrayList<NvsTimelineVideoFx>()
    private var blurFx: NvsTimelineVideoFx? = null
    private var mosaicFx: NvsTimelineVideoFx? = null

    /**
     * Copy-on-write lists let a listener remove itself while events are being handed out.
     */
    private val playListeners = CopyOnWriteArrayList<OnPlayListener>()
    private val stateListeners = CopyOnWriteArrayList<OnNvsSteamStateListener>()
    private var captionListener: OnCaptionChangeListener? = null

    /** Playback events of the engine, handed on to the listeners when they are about this timeline. */
    private val playbackCallback = object : NvsStreamingContext.PlaybackCallback {
        override fun onPlaybackPreloadingCompletion(nvsTimeline: NvsTimeline?) {
        }

        override fun onPlaybackStopped(nvsTimeline: NvsTimeline?) {
        }

        override fun onPlaybackEOF(nvsTimeline: NvsTimeline?) {
            // playbackCallbacks is shared by all managers, so each one reacts only to its own
            // timeline.
            if (nvsTimeline != null && nvsTimeline == timeline) {
                playListeners.forEach { it.onStop() }
            }
        }
    }

    // ---- timeline ----

    /** A new timeline of width x height (rounded down to what the engine takes) with its tracks; a timeline made before is kept (a screen that shows it calls this too). */
    fun create(context: Context, width: Int, height: Int) {
        // A second call keeps the existing timeline and its tracks and ignores the new size.
        if (timeline != null) {
            return
        }
        val videoRes = NvsVideoResolution()
        // Width rounds down to a multiple of 4 and height to a multiple of 2, e.g. 1081 x 1921
        // becomes 1080 x 1920.
        videoRes.imageWidth = width / 4 * 4
        videoRes.imageHeight = height / 2 * 2
        // Every timeline has square pixels, 25 frames per second and 44.1 kHz stereo sound.
        videoRes.imagePAR = NvsRational(1, 1)
        val audioRes = NvsAudioResolution()
        audioRes.sampleRate = 44100
        audioRes.channelCount = 2
        // On failure nothing is set, so the manager stays without a timeline and every later call
        // returns early.
        val created = mStreamingContext.createTimeline(videoRes, NvsRational(25, 1), audioRes, 0)
        if (created == null) {
            LogUtil.e(TAG, "create timeline failed: ${width}x$height")
            return
        }
        resolutionWidth = videoRes.imageWidth
        resolutionHeight = videoRes.imageHeight
        timeline = created
        // Two audio tracks: audioTrack takes the addAudio clips, bgmTrack only setBgmMusic.
        videoTrack = created.appendVideoTrack()
        audioTrack = created.appendAudioTrack()
        bgmTrack = created.appendAudioTrack()
        // The callback is registered once, even when create runs again after destroy.
        if (!playbackCallbacks.contains(playbackCallback)) {
            playbackCallbacks.add(playbackCallback)
        }
    }

    fun connect(liveWindow: NvsLiveWindow) {
        this.liveWindow = liveWindow
        // Connects at once when a timeline exists; otherwise only the window is remembered.
        timeline?.let { mStreamingContext.connectTimelineWithLiveWindow(it, liveWindow) }
    }

    /** Marks the timeline ready, shows the frame at the playhead and tells the state listeners. */
    fun prepare() {
        if (timeline == null) {
            return
        }
        prepared = true
        // The playhead is capped at the timeline's end, so a timeline that got shorter shows its
        // last frame.
        mStreamingContext.seekTimeline(timeline, timeline!!.duration.coerceAtMost(positionUs()), SIZE_MODE, 0)
        stateListeners.forEach { it.onPrepare() }
    }

    fun isPrepare(): Boolean = prepared && timeline != null

    /** Stops the engine, removes the timeline and forgets the listeners. */
    fun destroy() {
        timeline?.let { mStreamingContext.removeTimeline(it) }
        timeline = null
        resetState()
        playListeners.clear()
        stateListeners.clear()
        captionListener = null
        // Taking this manager's entry out of the shared list stops playback events reaching it.
        playbackCallbacks.remove(playbackCallback)
    }

    /**
     * Only forgets handles: nothing is removed from the engine, and the last size stays.
     */
    private fun resetState() {
        videoTrack = null
        audioTrack = null
        bgmTrack = null
        prepared = false
        coverClip = null
        animations.clear()
        captions.clear()
        titleCaption = null
        captionIndex = -1
        fxByKind.clear()
        wipeOffFx.clear()
        blurFx = null
        mosaicFx = null
    }

    /** Microseconds: the end of the longest track. */
    val duration: Long
        get() = timeline?.duration ?: 0L

    /** The playhead in ms. */
    fun getTimestamp(): Long = positionUs() / 1000

    /**
     * 0 without a timeline; the engine reports microseconds.
     */
    private fun positionUs(): Long = timeline?.let { mStreamingContext.getTimelineCurrentPosition(it) } ?: 0L

    // ---- playback ----

    val isPlaying: Boolean
        get() = timeline != null &&
                mStreamingContext.streamingEngineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK

    /** Plays from the playhead to the end; from the start when the playhead is at the end. */
    fun play() {
        val tl = timeline ?: return
        // At or past the end, e.g. playhead 10 s on a 10 s timeline, playback restarts from 0.
        val from = positionUs().let { if (it >= tl.duration) 0L else it }
        // -1 as the end plays to the timeline's end.
        startPlayback(tl, from, -1)
    }

    /** Plays [startMs, endMs); endMs < 0: to the end. */
    @JvmOverloads
    fun play(startMs: Long, endMs: Long = -1) {
        val tl = timeline ?: return
        // Times go to the engine in µs; a negative end stays -1, the engine's end of timeline.
        startPlayback(tl, startMs * 1000, if (endMs < 0) -1 else endMs * 1000)
    }

    private fun startPlayback(tl: NvsTimeline, fromUs: Long, toUs: Long) {
        val context = mStreamingContext
        // The progress callback is set again on each start; positions arrive in µs and reach the
        // listeners in ms, only for this manager's timeline.
        context.setPlaybackCallback2 { t, position ->
            if (t == timeline) {
                playListeners.forEach { it.onProgress(position / 1000) }
            }
        }
        // onPlay is sent only when the engine accepts the playback.
        if (context.playbackTimeline(tl, fromUs, toUs, SIZE_MODE, true, 0)) {
            playListeners.forEach { it.onPlay() }
        }
    }

    /** Pauses while playing, plays otherwise. */
    fun autoPlay() {
        if (isPlaying) pause() else play()
    }

    fun pause() {
        // Pausing when idle does nothing, so listeners get onPause only for a real pause.
        if (!isPlaying) {
            return
        }
        mStreamingContext.stop()
        playListeners.forEach { it.onPause() }
    }

    fun stop() {
        // Unlike pause, stop always stops the engine and sends onStop, playing or not.
        mStreamingContext.stop()
        playListeners.forEach { it.onStop() }
    }

    fun seek(posMs: Long) {
        // seek also moves the listeners' progress; preview() without arguments does not.
        preview(posMs, true)
    }

    /** Shows the frame at the playhead again (after an edit). */
    fun preview() {
        preview(getTimestamp(), false)
    }

    /** Stops playback and shows the frame at timeMs; freshPlayer also moves the listeners' progress there. */
    override fun preview(timeMs: Long, freshPlayer: Boolean) {
        val tl = timeline ?: return
        // The target is clamped to the timeline, e.g. 12000 ms on a 10 s timeline shows the frame
        // at 10 s, and a negative time shows 0.
        val us = (timeMs * 1000).coerceIn(0L, tl.duration)
        mStreamingContext.seekTimeline(tl, us, SIZE_MODE, 0)
        if (freshPlayer) {
            // Listeners get the clamped time, not the asked one.
            playListeners.forEach { it.onProgress(us / 1000) }
        }
    }

    fun addOnPlayListener(listener: OnPlayListener) {
        // Adding the same listener twice has no effect.
        if (!playListeners.contains(listener)) playListeners.add(listener)
    }

    fun removeOnPlayListener(listener: OnPlayListener) {
        playListeners.remove(listener)
    }

    /** Makes listener the only play listener. */
    fun setOnPlayListener(listener: OnPlayListener) {
        // Drops every other play listener, including ones other screens added.
        playListeners.clear()
        playListeners.add(listener)
    }

    fun addOnNvsSteamStateListener(listener: OnNvsSteamStateListener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener)
    }

    fun removeOnNvsSteamStateListener(listener: OnNvsSteamStateListener) {
        stateListeners.remove(listener)
    }

    fun setOnCationListener(listener: OnCaptionChangeListener) {
        captionListener = listener
    }

    // ---- clips ----

    /** The clips of the video track without the cover. */
    private fun clips(): List<NvsVideoClip> {
        val track = videoTrack ?: return emptyList()
        // Indexes from clips() skip the cover, so they differ from track indexes when the cover
        // sits before a clip; trackIndexOf maps back.
        return (0 until track.clipCount).mapNotNull { track.getClipByIndex(it) }.filter { it != coverClip }
    }

    private fun trackIndexOf(clip: NvsVideoClip): Int {
        val track = videoTrack ?: return -1
        // -1 when the clip is no longer on the track.
        return (0 until track.clipCount).firstOrNull { track.getClipByIndex(it) == clip } ?: -1
    }

    /** Appends [trimIn, trimOut) ms of the file (the whole file when trimOut <= 0); mute silences its sound. */
    override fun appendVideoClip(filePath: String, trimIn: Long, trimOut: Long, isMute: Boolean): NvsVideoClip? {
        val track = videoTrack ?: return null
        // A trimOut of 0 or less appends the whole file and ignores trimIn; times go to the engine
        // in µs.
        val clip = if (trimOut <= 0) track.appendClip(filePath) else track.appendClip(filePath, trimIn * 1000, trimOut * 1000)
        if (clip == null) {
            LogUtil.e(TAG, "appendVideoClip failed: $filePath")
        } else if (isMute) {
            // Only this clip's gain goes to 0; the track's volume is untouched.
            clip.setVolumeGain(0f, 0f)
        }
        return clip
    }

    /** Appends a still image shown for durationMs (its length from start to end ms when durationMs <= 0). */
    fun appendImageClip(path: String, startMs: Long, endMs: Long, durationMs: Int): NvsVideoClip? {
        val track = videoTrack ?: return null
        // A positive durationMs wins; e.g. durationMs 0 with 1000 to 3500 ms gives a 2.5 s still.
        val lengthMs = if (durationMs > 0) durationMs.toLong() else endMs - startMs
        // Zero or negative lengths append nothing and return null.
        if (lengthMs <= 0) {
            return null
        }
        val clip = track.appendClip(path, 0, lengthMs * 1000)
        // Image motion is off, so the still only moves through the transforms of updateAnimalClip.
        clip?.setImageMotionAnimationEnabled(false)
        return clip
    }

    /** Puts [trimIn, trimOut) ms of the file (the whole file when trimOut <= 0) in place of clip index. */
    override fun updateVideo(index: Int, srcPath: String, trimIn: Long, trimOut: Long) {
        val track = videoTrack ?: return
        // index counts clips without the cover; an index past the end changes nothing.
        val old = clips().getOrNull(index) ?: return
        track.removeClip(trackIndexOf(old), false)
        // The new clip starts where the old one did on the timeline.
        track.addClip(srcPath, old.inPoint, trimIn * 1000, if (trimOut <= 0) -1 else trimOut * 1000)
        // The stored transform of that index is dropped, so a later updateAnimalClip starts from
        // none.
        animations.remove(index)
    }

    /** Adds the audio file from startMs for durationMs (the whole file when durationMs <= 0). */
    fun addAudio(path: String, startMs: Long, durationMs: Long): NvsAudioClip? {
        val track = audioTrack ?: return null
        // The file is placed at startMs; with a positive durationMs only its first durationMs
        // plays.
        return if (durationMs <= 0) track.addClip(path, startMs * 1000) else track.addClip(path, startMs * 1000, 0, durationMs * 1000)
    }

    /** Adds [trimInMs, trimOutMs) of the audio file at startMs. */
    fun addAudio(path: String, startMs: Long, trimInMs: Long, trimOutMs: Long): NvsAudioClip? {
        return audioTrack?.addClip(path, startMs * 1000, trimInMs * 1000, trimOutMs * 1000)
    }

    /** Adds the whole audio file from the start. */
    fun addAudio(path: String): NvsAudioClip? = audioTrack?.addClip(path, 0)

    /** Background music over the whole video (cut at its end) at volume; null clears it. */
    fun setBgmMusic(path: String?, volume: Float) {
        val track = bgmTrack ?: return
        // Old music is always removed first, so a null or empty path just clears it.
        track.removeAllClips()
        if (path.isNullOrEmpty()) {
            return
        }
        // The music is cut at the video track's end, e.g. a 60 s song over a 45 s video plays 45
        // s; with no video it plays whole.
        val end = videoTrack?.duration ?: 0L
        val clip = if (end > 0) track.addClip(path, 0, 0, end) else track.addClip(path, 0)
        clip?.setVolumeGain(volume, volume)
    }

    fun cleanBgmMusic() {
        bgmTrack?.removeAllClips()
    }

    fun setAudioVolume(volume: Float) {
        // Volume setters act on whole tracks, both channels alike, apart from any per-clip gain.
        audioTrack?.setVolumeGain(volume, volume)
    }

    fun setVideoVolume(volume: Float) {
        videoTrack?.setVolumeGain(volume, volume)
    }

    fun setVideoBgmVolume(volume: Float) {
        bgmTrack?.setVolumeGain(volume, volume)
    }

    fun setVideoMute() {
        videoTrack?.setVolumeGain(0f, 0f)
    }

    /** Removes the video clips (the cover too) and the audio clips; background music stays. */
    fun clearAllClip() {
        // Unlike cleanAllVideoData, the cover goes too, and the audioTrack clips with it.
        videoTrack?.removeAllClips()
        audioTrack?.removeAllClips()
        coverClip = null
        animations.clear()
    }

    /** Removes the video clips but the cover, and their transforms. */
    fun cleanAllVideoData() {
        val track = videoTrack ?: return
        // Walks from the back, so removing a clip does not shift the indexes still to visit.
        for (i in track.clipCount - 1 downTo 0) {
            if (track.getClipByIndex(i) != coverClip) track.removeClip(i, false)
        }
        animations.clear()
    }

    /** The cover: a still of COVER_US appended to the video track. */
    fun appendCover(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        // The cover is appended after whatever is on the track, as a 10 ms still; a failed append
        // leaves coverClip null.
        coverClip = videoTrack?.appendClip(path, 0, COVER_US)
    }

    /** Puts path in place of the cover (appends one when there is none); null removes it. */
    fun updateCover(path: String?) {
        // Without a video track nothing happens, even for a null path.
        val track = videoTrack ?: return
        val old = coverClip
        if (path.isNullOrEmpty()) {
            resetCover()
            return
        }
        if (old == null) {
            appendCover(path)
            return
        }
        track.removeClip(trackIndexOf(old), false)
        // The new cover takes the old one's place on the timeline.
        coverClip = track.addClip(path, old.inPoint, 0, COVER_US)
    }

    /** Forgets the cover, removing it if it is still on the track. */
    fun resetCover() {
        val old = coverClip ?: return
        coverClip = null
        val at = trackIndexOf(old)
        // trackIndexOf gives -1 when the cover is no longer on the track, and then nothing is
        // removed.
        if (at >= 0) videoTrack?.removeClip(at, false)
    }

    /** The transition after clip index. */
    fun updateScene(index: Int, scene: String?, refresh: Boolean) {
        val track = videoTrack ?: return
        val clip = clips().getOrNull(index) ?: return
        // The engine takes the track index, not the clip index; each transition lasts
        // TRANSITION_US, 0.4 s.
        val transition = track.setBuiltinTransition(trackIndexOf(clip), scene)
        transition?.setVideoTransitionDuration(TRANSITION_US, 1)
        if (refresh) {
            // refresh redraws the frame at the playhead so the change shows while paused.
            preview()
        }
    }

    /**
     * The clip's background: type 0 a colour (value), 1 an image file (value), 2 blur (value the radius),
     * set by TimelineBackground, which also puts the clip's transform back to none.
     */
    fun updateBackground(index: Int, config: VideoBackgroundConfig) {
        val clip = clips().getOrNull(index) ?: return
        val info = BackgroundInfo()
        info.mode = config.type
        when (config.type) {
            // An empty colour value leaves BackgroundInfo's colour as it was.
            0 -> if (config.value.isNotEmpty()) info.color = config.value
            1 -> info.imagePath = config.value
            // A value that is not a number leaves BackgroundInfo's blurRadius as it was.
            2 -> config.value.toFloatOrNull()?.let { info.blurRadius = it }
        }
        TimelineBackground.applyBackground(clip, info)
        // The stored transform is dropped because applyBackground resets the clip's transform.
        animations.remove(index)
    }

    /**
     * Moves, scales and turns clip index: transX, transY and rotation add to what it has, scaleX and
     * scaleY multiply it. Returns the clip's whole transform, or null without such a clip.
     */
    fun updateAnimalClip(
        index: Int,
        transX: Double = 0.0,
        transY: Double = 0.0,
        scaleX: Double = 1.0,
        scaleY: Double = 1.0,
        rotation: Double = 0.0
    ): CartoonImgClip.Animation? {
        val clip = clips().getOrNull(index) ?: return null
        // The stored transform is a running total; e.g. two calls with scaleX 2 leave 4, two with
        // transX 0.1 leave 0.2.
        val now = animations.getOrPut(index) { CartoonImgClip.Animation() }
        now.transX += transX
        now.transY += transY
        now.scaleX *= scaleX
        now.scaleY *= scaleY
        now.rotation += rotation
        // The property fx must be on before its values are set; with no property fx the total is
        // still kept.
        clip.enablePropertyVideoFx(true)
        clip.propertyVideoFx?.run {
            setFloatVal("Trans X", now.transX)
            setFloatVal("Trans Y", now.transY)
            setFloatVal("Scale X", now.scaleX)
            setFloatVal("Scale Y", now.scaleY)
            setFloatVal("Rotation", now.rotation)
        }
        // A copy goes out so callers cannot change the stored total.
        return now.copy()
    }

    /** Flips clip index left to right, or back. */
    fun toMirror(isMirror: Boolean, index: Int) {
        val clip = clips().getOrNull(index) ?: return
        clip.enablePropertyVideoFx(true)
        val now = animations.getOrPut(index) { CartoonImgClip.Animation() }
        // Mirroring is a negative scaleX; the sign flips only when the state differs, so a
        // repeated call does not undo it.
        val flipped = now.scaleX < 0
        if (flipped != isMirror) {
            now.scaleX = -now.scaleX
            clip.propertyVideoFx?.setFloatVal("Scale X", now.scaleX)
        }
    }

    // ---- timeline effects (times in ms) ----

    fun updateFilter(startMs: Long, durationMs: Int, filter: FilterConfig?) = replaceFx(FX_FILTER, startMs, durationMs, filter)

    /**
     * Each kind has its own map, so a border at a start never replaces a filter at that start.
     */
    fun updateCurrentBorder(startMs: Long, durationMs: Int, border: FilterConfig?) = replaceFx(FX_BORDER, startMs, durationMs, border)

    fun updateCurrentSpecialEffect(startMs: Long, durationMs: Int, effect: FilterConfig?) =
        replaceFx(FX_SPECIAL, startMs, durationMs, effect)

    /** Adds an fx of the kind cleaned last (cleanAllFilter, cleanAllBorder or cleanAllSpecialEffect). */
    fun addTimeVideoFx(startMs: Long, durationMs: Int, config: FilterConfig?) = replaceFx(timeFxKind, startMs, durationMs, config)

    fun cleanAllFilter() = cleanFx(FX_FILTER)

    fun cleanAllBorder() = cleanFx(FX_BORDER)

    fun cleanAllSpecialEffect() = cleanFx(FX_SPECIAL)

    private fun cleanFx(kind: Int) {
        // The kind emptied last is the kind addTimeVideoFx adds to, so the matching cleanAll
        // method must run before those adds.
        timeFxKind = kind
        // Every fx of that kind leaves the timeline and its map is dropped.
        fxByKind.remove(kind)?.values?.forEach { timeline?.removeTimelineVideoFx(it) }
    }

    /** The fx of this kind starting at startMs becomes config's package (none for a config without a name). */
    private fun replaceFx(kind: Int, startMs: Long, durationMs: Int, config: FilterConfig?) {
        val tl = timeline ?: return
        val ofKind = fxByKind.getOrPut(kind) { HashMap() }
        // Whatever sat at this start is removed first, so a null config, an empty name or a length
        // of 0 or less just empties that slot.
        ofKind.remove(startMs)?.let { tl.removeTimelineVideoFx(it) }
        if (config == null || config.name.isEmpty() || durationMs <= 0) {
            return
        }
        // durationMs * 1000L is a Long product, so lengths past 2147483 ms (about 36 minutes) do
        // not overflow as they would in Int.
        val fx = tl.addPackagedTimelineVideoFx(startMs * 1000, durationMs * 1000L, config.packageId)
        if (fx == null) {
            LogUtil.e(TAG, "package fx not added: ${config.name}")
            return
        }
        // Intensity comes from the config, then each of its expression variables in turn.
        fx.setFilterIntensity(config.strength)
        config.configArr.forEach { (key, value) -> fx.setExprVar(key, value) }
        // Only an fx the engine made is kept, keyed by its start in ms.
        ofKind[startMs] = fx
    }

    /** A blur over the region (normalised x, y pairs) of the whole video, hiding burnt-in subtitles. */
    fun addWipeOffCaption(region: Any, strength: Int): NvsTimelineVideoFx? = addWipeOffCaption2(region, strength, 0)

    /** As addWipeOffCaption, with the blur's edge feathered by offset. */
    fun addWipeOffCaption2(region: Any, strength: Int, offset: Int): NvsTimelineVideoFx? {
        // Plain and feathered wipe-offs are both Gaussian blurs spanning the timeline as long as
        // it is when added.
        val fx = regionFx(FX_NAME_BLUR, region) ?: return null
        fx.setFloatVal("Radius", strength.toDouble())
        fx.setFloatVal("Feather", offset.toDouble())
        wipeOffFx.add(fx)
        return fx
    }

    /** Sets what is given of strength and offset on the wipe-off fx. */
    fun updateWipeOffCaption(strength: Int? = null, offset: Int? = null, nvsTimelineVideoFx: NvsTimelineVideoFx) {
        // A null argument leaves that value as it was.
        strength?.let { nvsTimelineVideoFx.setFloatVal("Radius", it.toDouble()) }
        offset?.let { nvsTimelineVideoFx.setFloatVal("Feather", it.toDouble()) }
    }

    /** Removes the fx, or every wipe-off fx when none is given. */
    fun removeWipeOffCaption(fx: NvsTimelineVideoFx? = null) {
        // A snapshot is taken so the same list is not both read and emptied; an fx not in the list
        // is still taken off the timeline.
        val gone = if (fx == null) wipeOffFx.toList() else listOf(fx)
        gone.forEach { timeline?.removeTimelineVideoFx(it) }
        wipeOffFx.removeAll(gone)
    }

    fun addBlurEffect(region: Any, strength: Int) {
        // Only one blur and one mosaic exist at a time: the old one goes first.
        removeBlurEffect()
        blurFx = regionFx(FX_NAME_BLUR, region)?.apply { setFloatVal("Radius", strength.toDouble()) }
    }

    fun addMosaicEffect(region: Any, strength: Int, number: Int) {
        removeMosaicEffect()
        mosaicFx = regionFx(FX_NAME_MOSAIC, region)?.apply {
            setFloatVal("Intensity", strength.toDouble())
            setFloatVal("Unit Size", number.toDouble())
        }
    }

    fun removeBlurEffect() {
        blurFx?.let { timeline?.removeTimelineVideoFx(it) }
        blurFx = null
    }

    fun removeMosaicEffect() {
        mosaicFx?.let { timeline?.removeTimelineVideoFx(it) }
        mosaicFx = null
    }

    private fun regionFx(name: String, region: Any): NvsTimelineVideoFx? {
        val tl = timeline ?: return null
        // The fx spans 0 to the timeline's length at this moment; region is used only when it is a
        // FloatArray, any other type leaving the fx's region as the engine made it.
        val fx = tl.addBuiltinTimelineVideoFx(0, tl.duration, name) ?: return null
        (region as? FloatArray)?.let { fx.region = it }
        return fx
    }

    // ---- captions (subtitles in the beans' ms, title over the whole video) ----

    /** The subtitle at the playhead, else the one at captionIndex. */
    val currentCaption: NvsTimelineCaption?
        get() {
            // The playhead is tested against [inPoint, outPoint), e.g. a caption from 2 s to 4 s
            // covers 2.000 s but not 4.000 s.
            val at = positionUs()
            // Between subtitles the one at captionIndex is used; -1 gives null.
            return captions.firstOrNull { at >= it.inPoint && at < it.outPoint } ?: captions.getOrNull(captionIndex)
        }

    val currentTitle: NvsTimelineCaption?
        get() = titleCaption

    /** Index of the item shown at the playhead, -1 when none is. */
    fun getCurrentTimeCaptionIndex(srtData: List<CartoonTimelineItem>): Int {
        // Items are compared in ms against the playhead; a gap between items gives -1.
        val at = getTimestamp().toDouble()
        return srtData.indexOfFirst { at >= it.start && at < it.end }
    }

    /** A subtitle per item, in the config's style and the bean's place. */
    fun addAllCaption(srtData: List<CartoonTimelineItem>, config: SrtConfig, bean: ScaleAndRotateBean?) {
        val tl = timeline ?: return
        // Each Srt is copied with its item's times, so the factory sees the item's span, and the
        // items' own beans stay unchanged.
        val srts = ArrayList(srtData.map { it.srt.copy(start = it.start, end = it.end) })
        for (index in srts.indices) {
            // The whole list and the index go in; a caption the factory does not make is skipped,
            // so captions may hold fewer entries than the items.
            CaptionFactory.appendSrtCaption(tl, resolutionWidth, config, srts, index, bean)?.let { captions.add(it) }
        }
    }

    /** Tells the caption listener the subtitles are in, with the first one. */
    fun addCaptionComplete() {
        // No listener call when there are no subtitles.
        captions.firstOrNull()?.let { captionListener?.onAppendCaptionComplete(it) }
    }

    fun clearAllCaption() {
        // Each caption is taken off the timeline before the list is emptied.
        captions.forEach { timeline?.removeCaption(it) }
        captions.clear()
        captionIndex = -1
    }

    /** New text for the current subtitle; the config and bean, when given, for all of them. */
    fun updateCaption(text: String?, config: SrtConfig?, bean: ScaleAndRotateBean?) {
        val current = currentCaption
        // A null text keeps the current wording; with no current subtitle only the restyle
        // happens.
        if (text != null) current?.text = text
        // Style and place go to every subtitle, not only the current one.
        captions.forEach { restyle(it, config, bean) }
        // The listener hears even when there is no current subtitle, with null.
        captionListener?.onCaptionChange(current)
    }

    /** The config and bean, when given, for the current subtitle only. */
    fun updateCurrentCaption(config: SrtConfig?, bean: ScaleAndRotateBean?) {
        val current = currentCaption ?: return
        restyle(current, config, bean)
        captionListener?.onCaptionChange(current)
    }

    override fun updateAllCaption(config: SrtConfig?, bean: ScaleAndRotateBean?) {
        captions.forEach { restyle(it, config, bean) }
        captionListener?.onCaptionChange(currentCaption)
    }

    fun refreshCaption() {
        captionListener?.onCaptionChange(currentCaption)
        // The frame at the playhead is redrawn so caption changes show while paused.
        preview()
    }

    /** The title: srt's text from srt.start (ms) to the end of the video, replacing the one there is. */
    fun appendTitle(srt: Srt, config: SrtConfig, bean: ScaleAndRotateBean?) {
        val tl = timeline ?: return
        // The old title goes first, and the listener hears onTitleChange(null) even when a new one
        // follows.
        deleteTitle()
        // A null text leaves no title at all.
        val text = srt.text ?: return
        val builder = CaptionFactoryBuilder()
        builder.start = srt.start.toLong()
        // A null from creation leaves no title.
        titleCaption = CaptionFactory(builder).createCaption(tl, text, config, null, bean, false)
    }

    fun updateTitle(config: SrtConfig, bean: ScaleAndRotateBean?) {
        titleCaption?.let { restyle(it, config, bean) }
    }

    fun setTitleVerticalLayout(vertical: Boolean) {
        titleCaption?.setVerticalLayout(vertical)
    }

    fun deleteTitle() {
        val title = titleCaption ?: return
        timeline?.removeCaption(title)
        titleCaption = null
        captionListener?.onTitleChange(null)
    }

    fun refreshTitle() {
        captionListener?.onTitleChange(titleCaption)
        preview()
    }

    private fun restyle(caption: NvsTimelineCaption, config: SrtConfig?, bean: ScaleAndRotateBean?) {
        // A null config keeps the style and a null bean keeps layout and place, so each can be
        // changed alone.
        config?.let { applyStyle(caption, it) }
        bean?.let { b ->
            caption.setVerticalLayout(b.isVertical)
            // The caption moves to the bean's point, not by it.
            b.translateCaptionPf?.let { moveTo(caption, it) }
        }
    }

    private fun applyStyle(caption: NvsTimelineCaption, config: SrtConfig) {
        // A font path is used only when the file exists; otherwise the font stays.
        config.fontInfo?.path?.takeIf { File(it).isFile }?.let { caption.setFontByFilePath(it) }
        // A colour toNvsColor cannot read leaves the current value.
        toNvsColor(config.color)?.let { caption.textColor = it }
        caption.fontSize = config.fontSize.toFloat()
        caption.opacity = config.alpha
        val border = toNvsColor(config.borderColor)
        // Outline is on only with a readable border colour; its width is twice borderWidth, with 4
        // when unset, so 8 by default.
        caption.setDrawOutline(border != null)
        if (border != null) {
            caption.setOutlineColor(border)
            caption.setOutlineWidth((config.borderWidth ?: 4) * 2f)
        }
        // An unreadable background colour leaves the background as it was.
        toNvsColor(config.backgroundColor)?.let { caption.setBackgroundColor(it) }
        val shadow = toNvsColor(config.shadowColor)
        // A shadow needs both a colour and an offset; otherwise the old shadow stays.
        if (shadow != null && config.shadowOffset != null) {
            caption.setShadowColor(shadow)
            caption.setShadowOffset(config.shadowOffset)
        }
    }

    private fun moveTo(caption: NvsTimelineCaption, point: PointF) {
        val now = caption.captionTranslation
        // The offset from the current translation is applied, e.g. at (10, 5), moving to (30, -5)
        // translates by (20, -10).
        caption.translateCaption(PointF(point.x - now.x, point.y - now.y))
    }

    // ---- jobs ----

    /** Converts [startTime, endTime) µs of src to dst (sound only when isAudioOnly); the file, or null on failure. */
    override suspend fun convertMediaFile(
        srcPath: String,
        dstPath: String,
        attrs2: Hashtable<String, Any>,
        startTime: Long,
        endTime: Long,
        isAudioOnly: Boolean
    ): File? {
        // The flag is put into the caller's table, so this call changes attrs2.
        if (isAudioOnly) attrs2["convertor-no-video"] = true
        // The output folder is made first, so the engine has a place to write the file.
        File(dstPath).parentFile?.mkdirs()
        // Suspends until the conversion ends; false gives null.
        val done = convertMediaFileSuspend(srcPath, dstPath, false, startTime, endTime, attrs2)
        return if (done) File(dstPath) else null
    }

    /**
     * Joins the segments (each [startTime, endTime) ms of its file; startTime + duration when endTime
     * is not after startTime; the rest of the file when neither is given) into one video with
     * audioPath as its sound (the segments' own sound when audioPath is empty), cut at the video's
     * end. Progress (0..100), then the output path or an error, come on the main thread.
     */
    fun mergeVideoSegmentsWithAudio(
        segments: List<VideoSegmentInfo>,
        audioPath: String,
        onProgress: (Float) -> Unit,
        onComplete: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val context = mStreamingContext
        // Checks run in order and the first failure is reported once, before any timeline is made.
        if (segments.isEmpty()) {
            onError("no video segments")
            return
        }
        // A file counts as missing when the engine cannot read it or finds no video stream in it.
        val missing = segments.map { it.videoPath }.firstOrNull { context.getAVFileInfo(it)?.getVideoStreamDimension(0) == null }
        if (missing != null) {
            onError("video not found or unreadable: $missing")
            return
        }
        if (audioPath.isNotEmpty() && context.getAVFileInfo(audioPath) == null) {
            onError("audio not found or unreadable: $audioPath")
            return
        }
        // The first segment's size sets the output's size.
        val size = context.getAVFileInfo(segments[0].videoPath).getVideoStreamDimension(0)
        // A private manager keeps this job apart from the shared editing timeline and is destroyed
        // on every ending after the clips go in.
        val job = NvsSteamManager()
        job.create(Global.getContext(), size.width, size.height)
        val tl = job.timeline
        if (tl == null) {
            onError("timeline not created: ${size.width}x${size.height}")
            return
        }
        for (segment in segments) {
            val (trimIn, trimOut) = segmentRange(segment)
            // With outside audio every segment is muted; e.g. startTime 2000, endTime 0 and
            // duration 3000.0 give [2000, 5000) ms.
            if (job.appendVideoClip(segment.videoPath, trimIn, trimOut, audioPath.isNotEmpty()) == null) {
                job.destroy()
                onError("segment not added: ${segment.videoPath} [$trimIn, $trimOut) ms")
                return
            }
        }
        if (audioPath.isNotEmpty()) {
            // The audio starts at 0 and is cut at the video's end, so a longer audio file never
            // lengthens the output.
            job.audioTrack?.addClip(audioPath, 0, 0, job.videoTrack!!.duration)
        }
        // Output goes under the cache's compile folder; the final path comes back in
        // onExportSuccess.
        val dir = File(Global.getExternalCacheDir() + "compile/")
        dir.mkdirs()
        val height = EditorUtils.computeCompileHeight(size.width, size.height)
        CompileHandler().compileToFile(context, tl, dir.absolutePath, height, tl.duration, object : CompileCallback {
            override fun onExportStarted(outputPath: String) {
            }

            override fun onExportProgress(progress: Int) {
                // Progress is passed on unchanged, only as a Float.
                onProgress(progress.toFloat())
            }

            // Every ending destroys the job's manager before the caller hears, so its timeline is
            // gone by then.
            override fun onExportSuccess(outputPath: String) {
                job.destroy()
                onComplete(outputPath)
            }

            override fun onExportFailed(errorCode: Int, errMsg: String) {
                job.destroy()
                onError("hardware encoder failed: $errorCode $errMsg")
            }

            override fun onExportError(errMsg: String) {
                job.destroy()
                onError(errMsg)
            }
        })
    }

    /**
     * Writes each scene ([startTimeMs, endTimeMs) of the input) to its own file, one after another:
     * onSegmentFinished(index, path) for each written, onSegmentFailed(index) for each that is not,
     * then onAllFinished with the files written. Callbacks come on the main thread.
     */
    fun splitVideoIntoScenes(
        inputPath: String,
        scenes: List<SceneInfo>,
        onSegmentFinished: (index: Int, outputPath: String) -> Unit,
        onAllFinished: (List<String>) -> Unit,
        onSegmentFailed: (index: Int) -> Unit
    ) {
        val context = mStreamingContext
        // An unreadable input leaves size null, no timeline is made, and every scene fails.
        val info = context.getAVFileInfo(inputPath)
        val size = info?.getVideoStreamDimension(0)
        val outputDir = File(Global.getExternalCacheDir() + "split/" + File(inputPath).nameWithoutExtension)
        // Paths are fixed up front: scene_<index>.mp4 in a folder named after the input, e.g.
        // scene_0.mp4 for the first scene.
        val outputPaths = scenes.indices.map { File(outputDir, "scene_$it.mp4").absolutePath }
        val job = NvsSteamManager()
        if (size != null) {
            job.create(Global.getContext(), size.width, size.height)
            job.appendVideoClip(inputPath, 0, 0, false)
        }
        val tl = job.timeline
        // A timeline with no length also fails all scenes; onAllFinished still comes, with an
        // empty list.
        if (tl == null || tl.duration <= 0) {
            LogUtil.e(TAG, "split: input not readable: $inputPath")
            job.destroy()
            scenes.indices.forEach(onSegmentFailed)
            onAllFinished(emptyList())
            return
        }
        outputDir.mkdirs()
        // Ranges are cut to the input's length once, before any export.
        val ranges = scenes.map { sceneRangeUs(it, tl.duration) }
        // The next scene index is shared by this call, the compile callback and the export step,
        // which move it on.
        val currentExportIndex = Ref.IntRef()
        // One compile callback serves the whole split; it is removed when the last scene is done.
        context.setCompileCallback(
            SplitVideoCompileCallback(
                currentExportIndex, job, outputPaths, onSegmentFinished, scenes, context, tl,
                onAllFinished, outputDir.absolutePath, ranges, onSegmentFailed
            )
        )
        // Starts the first compile; the rest follow from the compile callback.
        splitVideoIntoScenesExportNext(
            currentExportIndex, scenes, context, tl, job, outputPaths, onAllFinished,
            outputDir.absolutePath, ranges, onSegmentFailed
        )
    }

    interface OnPlayListener {
        fun onPlay()
        fun onPause()
        fun onStop()

        /** currentTimestamp in ms. */
        fun onProgress(currentTimestamp: Long)
    }

    interface OnNvsSteamStateListener {
        fun onPrepare()
    }

    interface OnCaptionChangeListener {
        fun onCaptionChange(caption: NvsTimelineCaption?)
        fun onTitleChange(caption: NvsTimelineCaption?)
        fun onAppendCaptionComplete(firstCaption: NvsTimelineCaption)
    }

    interface OnExportListener {
        fun onExportProgress(progress: Int)
        fun onExportFinish()
        fun onExportFail()
    }

    companion object {
        /**
         * Previews render at the live window's size.
         */
        private const val SIZE_MODE = NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE
        /**
         * 10000 µs: the cover is a 10 ms still.
         */
        private const val COVER_US = 10_000L
        private const val TRANSITION_US = 400_000L
        /**
         * Shared by the split and sound-export compiles.
         */
        const val COMPILE_RESOLUTION = 256
        const val COMPILE_BITRATE = 2
        private const val FX_FILTER = 0
        private const val FX_BORDER = 1
        private const val FX_SPECIAL = 2
        private const val FX_NAME_BLUR = "Gaussian Blur"
        private const val FX_NAME_MOSAIC = "Mosaic"

        /**
         * The shared manager is made on first use.
         */
        private val shared: NvsSteamManager by lazy { NvsSteamManager() }

        @JvmStatic
        fun getInstance(): NvsSteamManager = shared

        /**
         * Same object as getInstance(); the JvmName keeps the Java getter from clashing with
         * getInstance().
         */
        val instance: NvsSteamManager
            @JvmName("instanceProp") get() = shared

        /** The engine's playback events go to each of these (each manager with a timeline adds its own). */
        @JvmStatic
        val playbackCallbacks: MutableList<NvsStreamingContext.PlaybackCallback> = CopyOnWriteArrayList()

        /** Has the engine report playback to playbackCallbacks again (a screen's onResume). */
        @JvmStatic
        fun stateInit() {
            // Nothing happens without a streaming context.
            NvsStreamingContext.getInstance()?.setPlaybackCallback(StateInitPlaybackCallback())
        }

        /** Writes the sound of the videos, one after another, to audioPath; false when it cannot start. */
        @JvmStatic
        fun convertMediaMp3File(videoList: List<String>, audioPath: String, listener: OnExportListener): Boolean {
            val context = NvsStreamingContext.getInstance() ?: return false
            // The first video's size sets the timeline; an empty list or unreadable first video
            // returns false.
            val size = videoList.firstOrNull()?.let { context.getAVFileInfo(it)?.getVideoStreamDimension(0) } ?: return false
            val manager = NvsSteamManager()
            manager.create(Global.getContext(), size.width, size.height)
            val tl = manager.timeline
            // Any video that cannot be appended stops the whole export.
            if (tl == null || videoList.any { manager.appendVideoClip(it, 0, 0, false) == null }) {
                manager.destroy()
                return false
            }
            File(audioPath).parentFile?.mkdirs()
            // The compile callback is one engine-wide setting, so this replaces whatever was set
            // before.
            context.setCompileCallback(Mp3ConvertCompileCallback(listener, manager))
            // true only means the compile started; the listener hears how it ends.
            if (!context.compileTimeline(tl, 0, tl.duration, audioPath, COMPILE_RESOLUTION, COMPILE_BITRATE, 0)) {
                manager.destroy()
                return false
            }
            return true
        }

        /** [trimIn, trimOut) ms of a segment: endTime, else startTime + duration, else 0 (the rest of the file). */
        @JvmStatic
        fun segmentRange(segment: VideoSegmentInfo): Pair<Long, Long> {
            // E.g. startTime 1000 and endTime 4000 give [1000, 4000); endTime 0 and duration
            // 2500.0 give [1000, 3500).
            val end = when {
                segment.endTime > segment.startTime -> segment.endTime
                // A fractional duration is cut down, e.g. 2500.9 adds 2500.
                segment.duration > 0 -> segment.startTime + segment.duration.toLong()
                else -> 0L
            }
            return segment.startTime to end
        }

        /** A scene's range in µs within a video of durationUs: (0, 0) when nothing of it lies inside. */
        @JvmStatic
        fun sceneRangeUs(scene: SceneInfo, durationUs: Long): Pair<Long, Long> {
            val from = scene.startTimeMs * 1000
            // The end is capped at the video's length, e.g. a 5 s to 12 s scene in a 10 s video
            // gives 5000000 to 10000000 µs; a scene starting at 12 s gives (0, 0).
            val to = minOf(scene.endTimeMs * 1000, durationUs)
            return if (from < 0 || to <= from) 0L to 0L else from to to
        }
    }
}

/**
 * Compiles the next scene of a split, or ends it: scenes whose range is empty fail without a compile;
 * after the last one the timeline is removed and onAllFinished gets the files written. The compile
 * callback set for the split (SplitVideoCompileCallback) calls this again when a scene ends.
 */
fun splitVideoIntoScenesExportNext(
    currentExportIndex: Ref.IntRef,
    scenes: List<SceneInfo>,
    streamingContext: NvsStreamingContext,
    timeline: NvsTimeline,
    nvsSteamManager: NvsSteamManager,
    outputPaths: List<String>,
    onAllFinished: (List<String>) -> Unit,
    outputDir: String,
    videoClipRanges: List<Pair<Long, Long>>,
    onSegmentFailed: (Int) -> Unit
) {
    // Loops only past scenes that fail at once; a started compile returns, and the callback calls
    // back for the next.
    while (currentExportIndex.element < scenes.size) {
        val index = currentExportIndex.element
        // The index moves on before the compile, so the callback's next call starts at the
        // following scene.
        currentExportIndex.element = index + 1
        val (from, to) = videoClipRanges[index]
        val output = File(outputPaths[index])
        // An old file of the same name is deleted first, so a failed scene leaves no file and is
        // left out of onAllFinished.
        output.delete()
        // An empty range, e.g. (0, 0) from sceneRangeUs, fails without starting the engine.
        if (to > from && streamingContext.compileTimeline(
                timeline, from, to, output.absolutePath,
                NvsSteamManager.COMPILE_RESOLUTION, NvsSteamManager.COMPILE_BITRATE, 0
            )
        ) {
            LogUtil.i(nvsSteamManager.TAG, "导出场景 $index -> $outputDir")
            return
        }
        LogUtil.e(nvsSteamManager.TAG, "场景 $index 无法导出: [$from, $to)")
        onSegmentFailed(index)
    }
    // After the last scene the compile callback is removed and the job destroyed before the caller
    // hears.
    streamingContext.setCompileCallback(null)
    nvsSteamManager.destroy()
    // Only files that exist count, so the list may be shorter than the scenes.
    onAllFinished(outputPaths.filter { File(it).isFile })
}
