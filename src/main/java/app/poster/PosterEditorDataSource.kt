/*
 * Supplies the poster editor with its material lists, fonts, image picking, permissions and a
 * loading dialog. The background, composite-layer and sticker lists come from one cover-config
 * response. That response is fetched on first need and kept in materialResponse, and each list is
 * turned into PosterAssets. Typefaces come from the clip config and are shared through
 * MaterialHolder. Font files are cached on disk and downloaded on a main-thread coroutine.
 * showLoading and hideLoading work as a pair around the single dialog field.
 */
package app.poster

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.filetransfer.DownloadTaskManager
import app.filetransfer.MediaPicker
import app.filetransfer.PermissionHelper
import app.network.NetRequest
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.bean.httpbean.PosterMaterialResponse
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.photoedit.bean.PosterAsset
import com.syvavan.photoedit.bean.TypefaceInfo
import com.syvavan.photoedit.provider.PosterEditorDataProvider
import R.MaterialHolder
import java.io.File
import java.lang.ref.WeakReference
import com.cynevel.lib.Global
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PosterEditorDataSource : PosterEditorDataProvider {

    /**
     * Set by whichever of the three list calls runs first, so later calls reuse it without a new
     * request.
     */
    var materialResponse: PosterMaterialResponse? = null
    var loadingDialog: LoadingDialog? = null
    /**
     * Stays true until the first typeface load. That first load always skips MaterialHolder and
     * goes to the network.
     */
    var firstFontLoad = true

    override suspend fun getBackgroundList(): MutableList<com.syvavan.photoedit.bean.PosterAsset> {
        if (materialResponse == null) {
            materialResponse = NetRequest.service
                .fetchCoverConfig()
                .data
        }
        val response = materialResponse!!
        // Id and type become strings, and imgUrl serves as both thumbnail and full url. An empty
        // backgroundList gives an empty result.
        return response.backgroundList.mapTo(mutableListOf()) {
            PosterAsset(
                it.id.toString(),
                type = it.type.toString(),
                thumbnail = it.imgUrl,
                url = it.imgUrl
            )
        }
    }

    override suspend fun getCompositeLayerList(): MutableList<com.syvavan.photoedit.bean.PosterAsset> {
        if (materialResponse == null) {
            materialResponse = NetRequest.service
                .fetchCoverConfig()
                .data
        }
        val response = materialResponse!!
        // Uses the same mapping as the backgrounds, but over tempList.
        return response.tempList.mapTo(mutableListOf()) {
            PosterAsset(
                it.id.toString(),
                type = it.type.toString(),
                thumbnail = it.imgUrl,
                url = it.imgUrl
            )
        }
    }

    override suspend fun getStickerList(): MutableList<com.syvavan.photoedit.bean.PosterAsset> {
        if (materialResponse == null) {
            materialResponse = NetRequest.service
                .fetchCoverConfig()
                .data
        }
        val response = materialResponse!!
        // Uses the same mapping again, over frameList.
        return response.frameList.mapTo(mutableListOf()) {
            PosterAsset(
                it.id.toString(),
                type = it.type.toString(),
                thumbnail = it.imgUrl,
                url = it.imgUrl
            )
        }
    }

    override suspend fun getTypefaceList(): MutableList<TypefaceInfo> {
        var materialList: List<FontInfo> = emptyList()
        try {
            // On later calls the shared holder's list is tried first. If reading it throws,
            // materialList stays empty and the fetch below runs.
            if (!firstFontLoad) {
                materialList = MaterialHolder.materialInfo.fontList
            }
            firstFontLoad = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Example: the first call fetches and stores the result into MaterialHolder. The second
        // call reads that list with no request, unless the list is empty.
        if (materialList.isEmpty()) {
            val material = NetRequest.service
                .fetchClipConfig()
                .data!!
            materialList = material.fontList
            MaterialHolder.materialInfo = material
        }
        return materialList.mapTo(mutableListOf()) {
            // A font with no name fails here, and a missing url becomes the empty string.
            TypefaceInfo(
                name = it.name!!,
                url = it.url.orEmpty(),
                null
            )
        }
    }

    override fun getFontList(): MutableList<TypefaceInfo> {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * The font file goes to filesDir/cache/video/font under its url's file name; one already there is
     * handed on at once. A failed download calls nothing.
     */
    override fun downloadFont(font: TypefaceInfo, callback: (path: String) -> Unit) {
        val dir = File(Global.getContext().filesDir, "cache/video/font").apply { mkdirs() }
        // The file is named by the url's last segment, so a url ending in /fonts/a.ttf maps to
        // a.ttf in the font folder. Two urls with the same last segment share one file.
        val path = File(dir, font.url.substringAfterLast('/')).path
        if (File(path).exists()) {
            callback(path)
            return
        }
        // MainScope runs on the main dispatcher, so the callback is called on the main thread once
        // download returns.
        MainScope().launch {
            try {
                DownloadTaskManager.download(arrayListOf(font.url), arrayListOf(path), null)
                callback(path)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun pickImage(
        activity: AppCompatActivity,
        minCount: Int,
        maxCount: Int,
        callback: (path: String) -> Unit
    ) {
        // Only the path of the picked URI is passed on; a pick that gives no path calls nothing.
        MediaPicker.pickImage(activity, minCount, maxCount) { uri ->
            uri?.path?.let(callback)
        }
    }

    override fun requestImagePermissions(activity: FragmentActivity, callBack: (isGranted: Boolean) -> Unit) {
        // The result goes straight to callBack, and nothing is kept here.
        PermissionHelper.requestStoragePermissions(activity, callBack)
    }

    override fun showLoading(activity: WeakReference<Activity>, message: String) {
        // If the activity has been collected, no dialog is shown and loadingDialog is left as it
        // was.
        val act = activity.get() ?: return
        loadingDialog = LoadingDialog(act).also {
            it.setText(message)
            it.show()
        }
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
        // Cleared so that a second hideLoading call does nothing.
        loadingDialog = null
    }
}
