/*
 * Exports the edited timeline held by the NvsSteamManager singleton to a video file, reusing the
 * preview screen's layout with the playback controls hidden and an export description shown. At
 * startup it first calls ExportViewModel.checkProhibited, and only on success is startExport
 * posted to the frame container; on error the progress text switches to a failure message.
 * startExport passes the timeline to CompileHandler and keeps the returned task id, which
 * onDestroy passes together with filePath to deleteCacheFile. Playback toggles and sharing act
 * only once canPlay and filePath are set, and the live window, share and complete buttons use a
 * 500 ms debounce.
 */
package com.syvavan.clip.module.ui.secondreation

import app.shortvideo.coroutines.FunctionObserver

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import app.audio.VideoExportListener
import R.EditorUtils
import R.ToastUtil
import app.export.CompileHandler
import app.playback.PlaybackControls
import app.util.ClickDebouncer
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.viewmodel.ExportViewModel
import com.meicam.sdk.NvsStreamingContext
import com.cynevel.basekotlinui.livedata.StateData
import java.io.File

class SecondVideoExportActivity : SecondVideoPreviewActivity() {

    val TAG = "SecondVideoExportActivity"

    /**
     * Set only by startExport; if the export never started, onDestroy passes this initial value to
     * deleteCacheFile.
     */
    private var exportTaskId: String = ""
    var filePath: String? = null
    /**
     * Starts false, so all three play/pause handlers return early until it becomes true.
     */
    var canPlay = false
    var exportProgress: Int = 0
    lateinit var viewModel: ExportViewModel


    override fun initData() {
        viewBinding.tvProgress.text = "数据加载在中,请勿退出..."
        viewModel.checkProhibited().observe(this, FunctionObserver(::onExportStateChanged))
    }

    override fun initListener() {
        viewBinding.ivBack.setOnClickListener {
            onBackClicked(it)
        }
        viewBinding.layoutNarrow.setOnClickListener {
            onNarrowClicked(it)
        }
        ClickDebouncer.setDebouncedClickListener(500L, ::onLiveWindowClicked, viewBinding.liveWindow)
        viewBinding.imageViewPlay.setOnClickListener {
            onPlayImageClicked(it)
        }
        viewBinding.ivPlay.setOnClickListener {
            onPlayToggleClicked(it)
        }
        // The controls are bound to the preview's views, but every part is hidden, so the seek bar
        // and time labels stay invisible on this screen.
        playerFunction = PlaybackControls(viewBinding.imageViewPlay, viewBinding.seekbar, viewBinding.tvStart, viewBinding.tvEnd,this).apply {
            controlsRoot?.visibility = View.GONE
            seekBar?.visibility = View.GONE
            currentTimeText?.visibility = View.GONE
            totalTimeText?.visibility = View.GONE
        }
        ClickDebouncer.setDebouncedClickListener(500L, ::onShareClicked, viewBinding.tvShare)
        ClickDebouncer.setDebouncedClickListener(500L, ::onCompleteClicked, viewBinding.tvComplete)
    }


    /**
     * Runs the preview setup first, then overrides its visibility: the play image and bottom bar
     * are hidden and the export description is shown.
     */
    override fun initView() {
        super.initView()
        viewBinding.imageViewPlay.visibility = View.GONE
        viewBinding.layoutExportDes.visibility = View.VISIBLE
        viewBinding.layoutBottom.visibility = View.GONE
    }

    /**
     * viewModel must exist before initData calls checkProhibited on it, so it is assigned ahead of
     * the base setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(ExportViewModel::class.java)
        super.onCreate(savedInstanceState)
    }


    override fun onDestroy() {
        super.onDestroy()
        // filePath may still be null here if no output file was recorded.
        viewModel.deleteCacheFile(filePath, exportTaskId)
    }

    private fun onExportStateChanged(data: StateData<String>) {
        if (data.isSuccess) {
            // Posting defers the export to the frame container's message queue, so it starts after
            // the current callback returns.
            viewBinding.frameContainer.post {
                startExport()
            }
        } else if (data.isError) {
            viewBinding.tvProgress.text = "导出失败，请重试"
            ToastUtil.showToast(data.error)
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onNarrowClicked(view: View) {
        finish()
    }

    private fun onCompleteClicked(view: View) {
        finish()
    }

    /**
     * Same toggle as the image and live-window handlers: pauses the shared stream if it is
     * playing, otherwise plays it.
     */
    private fun onPlayToggleClicked(view: View) {
        if (!canPlay) return
        if (NvsSteamManager.getInstance().isPlaying) {
            NvsSteamManager.getInstance().pause()
        } else {
            NvsSteamManager.getInstance().play()
        }
    }

    private fun onPlayImageClicked(view: View) {
        if (!canPlay) return
        if (NvsSteamManager.getInstance().isPlaying) {
            NvsSteamManager.getInstance().pause()
        } else {
            NvsSteamManager.getInstance().play()
        }
    }

    private fun onLiveWindowClicked(view: View) {
        if (!canPlay) return
        if (NvsSteamManager.getInstance().isPlaying) {
            NvsSteamManager.getInstance().pause()
        } else {
            NvsSteamManager.getInstance().play()
        }
    }

    private fun startExport() {
        // Without a timeline nothing is compiled, and exportTaskId keeps its previous value.
        val timeline = NvsSteamManager.getInstance().timeline ?: run {
            ToastUtil.showToast("timeLine is null", this)
            return
        }

        val resolution = timeline.videoRes
        val bitrate = EditorUtils.NONE
        // Output height is derived from the timeline's own resolution.
        val outputHeight = EditorUtils.computeCompileHeight(
            resolution.imageWidth,
            resolution.imageHeight
        )
        // Compiles the whole timeline, up to timeline.duration, into a videos folder under the
        // app's external "clip" files directory, reporting through VideoExportListener.
        exportTaskId = CompileHandler().compileToFile(
            NvsStreamingContext.getInstance(),
            timeline,
            "${getExternalFilesDir("clip")!!.absolutePath}${File.separator}videos",
            outputHeight,
            timeline.duration,
            VideoExportListener(this)
        )
    }

    private fun onShareClicked(view: View) {
        // Nothing is shared until filePath is set.
        val file = File(filePath ?: return)
        // The authority is the package name plus ".fileprovider"; the file must lie under a path
        // that this provider exposes, or getUriForFile throws.
        val r = FileProvider.getUriForFile(this, packageName + ".fileprovider", file)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("video/mp4")
        shareIntent.putExtra(Intent.EXTRA_STREAM, r)
        startActivity(Intent.createChooser(shareIntent, "Share video via"))
    }
}
