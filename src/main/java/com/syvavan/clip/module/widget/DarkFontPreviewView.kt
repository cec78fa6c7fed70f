/*
 * Shows one font as a selectable tile in a dark style and downloads the font file on demand. The
 * visibility of the download button and of the loading spinner serves as the tile's state: idle
 * with the button, loading, or ready. The click handlers read that state to decide whether to
 * start a download or report the font. A finished download stores its file path in MMKV under a
 * key built from the URL, and refreshPreview reads that key to load the typeface. fontInfo must be
 * assigned before refreshPreview or startDownload, which otherwise return without effect.
 */
package com.syvavan.clip.module.widget

import R.EditorUtils
import R.ScreenUtil
import R.StoragePaths
import R.ToastUtil
import com.syvavan.clip.module.util.GsonUtil
import app.editor2.FontInfoProvider
import app.editor2.OnFontInfoListener
import app.subtitle.MmkvStore
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.lib.download.FetchDownload
import com.google.gson.Gson
import com.noober.background.drawable.DrawableCreator
import com.tencent.mmkv.MMKV
import com.tonyodev.fetch2.Download
import java.io.File
import java.lang.ref.SoftReference
import java.util.UUID

class DarkFontPreviewView(context: Context) : FrameLayout(context), FontInfoProvider {

    /**
     * Must be assigned before the tile is clicked, because onSelectorClick reads it directly.
     */
    lateinit var fontInfo: FontInfo

    override fun getInnerFontInfo(): FontInfo = fontInfo

    private val frame: View
    val nameView: TextView
    private val downloadView: View
    private val downloadingView: View
    /**
     * Held softly so the tile does not keep the activity alive; startDownload needs it for the
     * fonts directory and for the downloader.
     */
    var activityRef: SoftReference<FragmentActivity>? = null
    /**
     * Kept so onDetachedFromWindow can release it; each call to startDownload replaces it.
     */
    private var downloader: FetchDownload? = null

    init {
        View.inflate(context, R.layout.view_font_dark, this)
        frame = findViewById(R.id.frame)
        nameView = findViewById(R.id.txt_name)
        downloadView = findViewById(R.id.txt_download)
        downloadingView = findViewById(R.id.loading)
    }

    /**
     * Switches the tile to the loading state, then downloads the font URL to a new file in the
     * fonts directory. The file name is the MD5 hex of the URL plus a random UUID, so repeated
     * downloads of one font get different names. Progress keeps the spinner shown, failure shows a
     * toast and restores the button, and completion records the path and calls refreshPreview.
     */
    fun startDownload() {
        if (!::fontInfo.isInitialized) return
        downloadView.visibility = View.GONE
        downloadingView.visibility = View.VISIBLE
        val activity = activityRef?.get()
        if (activity != null) {
            val info = fontInfo
            // A font without a URL cannot be fetched, so the tile falls back to the download
            // button.
            val url = info.url ?: return showDownloadButton()
            val path = StoragePaths.getFontsDir(activity) + File.separator + EditorUtils.md5Hex(url + UUID.randomUUID().toString())
            downloader = FetchDownload(activity,
                { _, percent -> onDownloadProgress(this, percent) },
                { download -> onDownloadCompleted(path, url, this, download) },
                { _, error, _ -> onDownloadFailed(this, error) },
                { onNoOp() },
                { text -> ignoreString(text) }
            )
            downloader?.download(url, path)
        }
    }

    /**
     * Idle state: button shown, spinner hidden. The button's own listener only retries the
     * download, unlike the whole-tile listener set by setFontSelector.
     */
    fun showDownloadButton() {
        downloadView.visibility = View.VISIBLE
        downloadingView.visibility = View.GONE
        downloadView.setOnClickListener { onRetryClick(this, it) }
    }

    /**
     * Plain tile background with 2dp rounded corners and no border; applySelectedStyle differs
     * only by its 1dp stroke.
     */
    fun applyUnselectedStyle() {
        frame.background = DrawableCreator.Builder()
            .setSolidColor(Color.parseColor("#242424"))
            .setCornersRadius(ScreenUtil.dpToPx(context, 2f))
            .build()
        nameView.setTextColor(Color.parseColor("#ffffff"))
    }

    fun applySelectedStyle() {
        frame.background = DrawableCreator.Builder()
            .setSolidColor(Color.parseColor("#242424"))
            .setCornersRadius(ScreenUtil.dpToPx(context, 2f))
            .setStrokeColor(Color.parseColor("#25C1FF"))
            .setStrokeWidth(ScreenUtil.dpToPx(context, 1f))
            .build()
        nameView.setTextColor(Color.parseColor("#ffffff"))
    }

    /**
     * Releases the downloader, if one was created, when the tile leaves the window.
     */
    override fun onDetachedFromWindow() {
        downloader?.release()
        super.onDetachedFromWindow()
    }

    /**
     * Clicks on the whole tile go through onSelectorClick, which either starts a download or
     * reports fontInfo to the selector.
     */
    fun setFontSelector(selector: OnFontInfoListener) {
        setOnClickListener { onSelectorClick(this, selector, it) }
    }

    /**
     * Chooses the typeface from fontInfo. The default font clears the typeface and hides both
     * download controls. Any other font needs a URL whose cached path points at an existing file;
     * if not, the download button is shown.
     */
    fun refreshPreview() {
        if (!::fontInfo.isInitialized) return
        val info = fontInfo
        if (info.isDefault == true) {
            downloadView.visibility = View.GONE
            downloadingView.visibility = View.GONE
            nameView.paint.typeface = null
        } else {
            val url = info.url
            if (!url.isNullOrEmpty()) {
                val key = "fontLocalPath_$url"
                // The stored value is JSON text written by Gson().toJson(path) in
                // onDownloadCompleted, so it is decoded back into a plain path string.
                val cached = MmkvStore.readMmkvString(String::class.java, "clazz", key)?.let {
                    GsonUtil.fromJson(it, String::class.java)
                }
                if (!cached.isNullOrEmpty()) {
                    val file = File(cached)
                    if (file.exists()) {
                        nameView.paint.typeface = Typeface.createFromFile(file)
                        downloadView.visibility = View.GONE
                        downloadingView.visibility = View.GONE
                        // Re-set the text so the new typeface is drawn
                        val text = nameView.text
                        nameView.text = ""
                        nameView.text = text
                    } else {
                        showDownloadButton()
                        // An entry whose file no longer exists is removed, so later checks do not
                        // read it again.
                        MMKV.defaultMMKV().remove(key)
                    }
                } else {
                    showDownloadButton()
                }
            } else {
                showDownloadButton()
            }
        }
    }

    companion object {
        private fun onSelectorClick(preview: DarkFontPreviewView, selector: OnFontInfoListener, view: View) {
            // Clicks are ignored while the spinner is visible. When the download button is
            // visible, a click starts a download, and only a ready or default tile reports its
            // font.
            if (preview.downloadingView.visibility != View.VISIBLE) {
                if (preview.downloadView.visibility == View.VISIBLE) {
                    preview.startDownload()
                } else {
                    selector.onFontInfo(preview.fontInfo)
                }
            }
        }

        private fun ignoreString(text: String) {}

        private fun onNoOp() {}

        private fun onRetryClick(preview: DarkFontPreviewView, view: View) {
            preview.startDownload()
        }

        private fun onDownloadFailed(preview: DarkFontPreviewView, error: com.tonyodev.fetch2.Error) {
            ToastUtil.showToast("字体下载失败，请重试")
            preview.showDownloadButton()
        }

        /**
         * Stores the path as a JSON string under "fontLocalPath_" plus the URL, the same key
         * refreshPreview reads, then refreshes the tile to load the new typeface.
         */
        private fun onDownloadCompleted(path: String, url: String, preview: DarkFontPreviewView, download: Download) {
            if (path.isNotEmpty()) {
                val key = "fontLocalPath_$url"
                MMKV.defaultMMKV().encode(key, Gson().toJson(path))
                preview.refreshPreview()
            } else {
                preview.showDownloadButton()
            }
        }

        /**
         * Keeps the tile in the loading state on every progress update; the percentage itself is
         * not shown.
         */
        private fun onDownloadProgress(preview: DarkFontPreviewView, percent: Int) {
            preview.downloadView.visibility = View.GONE
            preview.downloadingView.visibility = View.VISIBLE
        }
    }
}
