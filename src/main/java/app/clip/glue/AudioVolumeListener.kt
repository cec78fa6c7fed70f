/*
 * Pushes a volume chosen in the UI onto every clip of one of the activity's tracks, either the
 * main audio track or the background-music track, with the same gain on the left and right
 * channels.
 */
package app.clip.glue

import app.clip.ui.VolumeListener
import com.syvavan.clip.module.ui.act.VideoEditingAct

class AudioVolumeListener(private val activity: VideoEditingAct) : VolumeListener {
    override fun setAudioVolume2(volume: Float) {
        for (i in 0 until activity.audioTrack.clipCount) {
            val clip = activity.audioTrack.getClipByIndex(i)
            clip?.setVolumeGain(volume, volume)
        }
    }

    override fun setVideoBgmVolume2(volume: Float) {
        for (i in 0 until activity.bgmAudioTrack.clipCount) {
            val clip = activity.bgmAudioTrack.getClipByIndex(i)
            clip?.setVolumeGain(volume, volume)
        }
    }
}
