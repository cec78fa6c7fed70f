/*
 * Loads the three sheet lists from the bridge's data provider and exports the poster into the
 * shared Pictures album. Each call returns a fresh StateLiveData and starts its own coroutine in
 * viewModelScope, so two loads give two independent LiveData and all work stops when the model is
 * cleared. Failures are never thrown to the caller; they arrive as error states with code -1.
 */
package com.syvavan.photoedit

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.syvavan.photoedit.bean.PosterAsset
import com.syvavan.photoedit.impl.PosterEditorView
import com.syvavan.photoedit.provider.PosterEditorBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

/**
 * The poster editor's data: the cover, border and template pictures the data provider offers, and
 * the export of the finished poster into the album.
 */
class PhotoEditorViewModel : ViewModel() {

    /** The backgrounds of the cover sheet. */
    fun loadCoverData(): StateLiveData<MutableList<PosterAsset>> =
        loadAssets { it.getBackgroundList() }

    /** The frames of the border sheet. */
    fun loadBorderData(): StateLiveData<MutableList<PosterAsset>> =
        loadAssets { it.getStickerList() }

    /** The layouts of the template sheet. */
    fun loadTemplateData(): StateLiveData<MutableList<PosterAsset>> =
        loadAssets { it.getCompositeLayerList() }

    /**
     * Shared by the three loads, which differ only in the provider method they call.
     */
    private fun loadAssets(
        load: suspend (com.syvavan.photoedit.provider.PosterEditorDataProvider) -> MutableList<PosterAsset>
    ): StateLiveData<MutableList<PosterAsset>> {
        val liveData = StateLiveData<MutableList<PosterAsset>>()
        val provider = PosterEditorBridge.dataProvider
        // With no provider the error is posted at once and no coroutine starts.
        if (provider == null) {
            liveData.postError(-1, "no data provider")
            return liveData
        }
        // The provider's load runs on the IO dispatcher, and its result or failure is posted from
        // there.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                liveData.postSuccess(load(provider))
            } catch (e: Exception) {
                e.printStackTrace()
                liveData.postError(-1, e.message)
            }
        }
        return liveData
    }

    /**
     * Draws the poster as shown (on the main thread) and writes it as a PNG into the album's Pictures
     * folder. Success carries the saved image's uri (or path before Android Q).
     */
    fun exportImage(posterView: WeakReference<PosterEditorView>): StateLiveData<String> {
        val liveData = StateLiveData<String>()
        val view = posterView.get()
        // A view that has been collected or not yet laid out has nothing to draw, and a zero width
        // or height would also make createBitmap throw.
        if (view == null || view.width == 0 || view.height == 0) {
            liveData.postError(-1, "poster not shown")
            return liveData
        }
        liveData.postLoading()
        // Drawn right here on the caller's thread, which must be the main thread, before the
        // coroutine starts; only the file write moves to IO.
        val bitmap = view.exportToBitmap()
        // The application context keeps the coroutine from holding on to the screen.
        val context = view.context.applicationContext
        // Starts on the main dispatcher; withContext moves only the save to IO, and the result is
        // posted back on main.
        viewModelScope.launch {
            try {
                val saved = withContext(Dispatchers.IO) { saveToAlbum(context, bitmap) }
                liveData.postSuccess(saved)
            } catch (e: Exception) {
                e.printStackTrace()
                liveData.postError(-1, e.message)
            }
        }
        return liveData
    }

    private fun saveToAlbum(context: Context, bitmap: Bitmap): String {
        // The name carries a millisecond timestamp, so two exports clash only if they happen in
        // the same millisecond.
        val name = "poster_${System.currentTimeMillis()}.png"
        // From Android Q the image goes through MediaStore into Pictures by relative path; before
        // Q it is written as a plain file and the media scanner is told about it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            val uri: Uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IllegalStateException("album refused the image")
            val out = context.contentResolver.openOutputStream(uri)
                ?: throw IllegalStateException("album refused the image")
            // PNG is lossless, so the quality of 100 has no effect; use closes the stream even
            // when compress fails.
            out.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return uri.toString()
        }
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // If the folder cannot be made, opening the stream throws, and exportImage turns that into
        // an error state.
        dir.mkdirs()
        val file = File(dir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The scan makes the file visible to gallery apps; the callback is null and the result is
        // not awaited.
        android.media.MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("image/png"), null)
        return file.path
    }
}
