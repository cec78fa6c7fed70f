/*
 * Ties the playback seek bar and time labels to the NvsSteamManager singleton. Construction sets
 * the bar range, attaches its change listener, registers play and state listeners with the
 * manager, and observes the lifecycle owner. ON_PAUSE pauses playback, and ON_DESTROY removes all
 * three registrations. As a CoordinateMatcher it toggles between play and pause on a match, but
 * only once canToggle has been set to true.
 */
package app.playback

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.editor.ui.CoordinateMatcher
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager

/**
 * 播发控制选择器, 统一对播放的控制
 * [controlsRoot] 播放控制的根View
 * [seekBar] 播放进度条
 * [currentTimeText] 当前播放时间
 * [totalTimeText] 总时间
 * [lifecycleOwner] 用于申明周期关联
 */
class PlaybackControls(
    @JvmField val controlsRoot: android.view.View?,
    @JvmField val seekBar: android.widget.SeekBar?,
    @JvmField val currentTimeText: android.widget.TextView?,
    @JvmField val totalTimeText: android.widget.TextView?,
    lifecycleOwner: LifecycleOwner
) : LifecycleEventObserver, CoordinateMatcher {
    /**
     * Kept as a field so the same instance can be removed on ON_DESTROY.
     */
    val onPlayListener = PlayProgressListener(this)
    private val stateListener = PrepareDurationListener(this)

    /**
     * Starts false, so matches declines every point until something enables it.
     */
    var canToggle = false

    init {
        // The range is fixed at 0 to 1000 before the listener is attached.
        seekBar?.max = 1000
        seekBar?.setOnSeekBarChangeListener(SeekBarListener())
        NvsSteamManager.getInstance().addOnPlayListener(onPlayListener)
        NvsSteamManager.getInstance().addOnNvsSteamStateListener(stateListener)
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun showControls() {
        controlsRoot?.visibility = android.view.View.VISIBLE
        seekBar?.visibility = android.view.View.VISIBLE
        currentTimeText?.visibility = android.view.View.VISIBLE
        totalTimeText?.visibility = android.view.View.VISIBLE
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Stops playback when the lifecycle owner leaves the foreground and unregisters the
            // listeners when it is destroyed. Every other event is ignored.
            Lifecycle.Event.ON_PAUSE -> NvsSteamManager.getInstance().pause()
            Lifecycle.Event.ON_DESTROY -> {
                NvsSteamManager.getInstance().removeOnPlayListener(onPlayListener)
                NvsSteamManager.getInstance().removeOnNvsSteamStateListener(stateListener)
                // Also stops observing, so no later lifecycle event reaches this instance.
                source.lifecycle.removeObserver(this)
            }
            Lifecycle.Event.ON_CREATE,
            Lifecycle.Event.ON_START,
            Lifecycle.Event.ON_RESUME,
            Lifecycle.Event.ON_STOP,
            Lifecycle.Event.ON_ANY -> {
                // no-op
            }
        }
    }

    /**
     * The coordinates are ignored; true means the touch toggled playback, and false means it was
     * not handled.
     */
    override fun matches(rawX: Float, rawY: Float): Boolean {
        if (canToggle) {
            val vm = NvsSteamManager.getInstance()
            if (vm.isPlaying) {
                vm.pause()
            } else {
                vm.play()
            }
            return true
        }
        return false
    }

}
