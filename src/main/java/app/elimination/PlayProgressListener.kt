/*
 * Keeps the plot list scrolled to the item that matches the current playback time.
 */
package app.elimination

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager

class PlayProgressListener(val dubFragment: DubFragment) : NvsSteamManager.OnPlayListener {
    override fun onProgress(currentTimestamp: Long) {
        val position = dubFragment.plotRebuildAdapter.findPositionAt(currentTimestamp)
        // A result of -1 means no item covers this timestamp, so the list stays where it is.
        if (position != -1) {
            dubFragment.binding?.rvPlot?.scrollToPosition(position)
        }
    }

    override fun onPause() {
    }

    override fun onPlay() {
    }

    override fun onStop() {
    }

}
