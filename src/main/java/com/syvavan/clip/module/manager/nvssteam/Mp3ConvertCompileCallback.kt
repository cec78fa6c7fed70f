/*
 * Forwards compile events to an OnExportListener: progress passes straight through, and both
 * finish and failure notify the listener before calling destroy on the NvsSteamManager.
 */
package com.syvavan.clip.module.manager.nvssteam

import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline

class Mp3ConvertCompileCallback(
    private val onExportListener: NvsSteamManager.OnExportListener,
    private val nvsSteamManager: NvsSteamManager
) : NvsStreamingContext.CompileCallback {
    override fun onCompileFinished(nvsTimeline: NvsTimeline?) {
        // The listener is told first, so destroy runs only after it returns.
        onExportListener.onExportFinish()
        nvsSteamManager.destroy()
    }

    override fun onCompileFailed(nvsTimeline: NvsTimeline?) {
        onExportListener.onExportFail()
        nvsSteamManager.destroy()
    }

    override fun onCompileProgress(nvsTimeline: NvsTimeline?, progress: Int) {
        onExportListener.onExportProgress(progress)
    }
}
