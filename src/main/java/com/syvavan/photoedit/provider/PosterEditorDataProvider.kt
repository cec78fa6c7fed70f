/*
 * Declares what the editor needs from its host: loading indicators, font listing and download,
 * image picking, image permissions, and suspend loaders for layer, typeface, sticker and
 * background lists.
 */
package com.syvavan.photoedit.provider

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.syvavan.photoedit.bean.PosterAsset
import com.syvavan.photoedit.bean.TypefaceInfo
import java.lang.ref.WeakReference

/**
 * 描述：数据提供接口
 */
interface PosterEditorDataProvider {

    /**
     * When the caller omits the message, it defaults to a fixed loading text.
     */
    fun showLoading(activity: WeakReference<Activity>, message: String = "加载中...")

    fun hideLoading()

    fun getFontList(): MutableList<TypefaceInfo>

    // 下载字体，回调返回字体的本地路径
    fun downloadFont(font: TypefaceInfo, callback: (path: String) -> Unit)

    /**
     * 选择图片
     * @param expectWidth 预期图片宽
     * @param expectHeight 预期图片高
     * @param callback 返回图片真实路径
     */
    fun pickImage(activity: AppCompatActivity, expectWidth: Int, expectHeight: Int, callback: (path: String) -> Unit)

    /**
     * The callback reports whether the image permissions were granted.
     */
    fun requestImagePermissions(activity: FragmentActivity, callBack: (isGranted: Boolean) -> Unit)

    /**
     * Suspend loaders must be called from a coroutine.
     */
    suspend fun getCompositeLayerList(): MutableList<PosterAsset>

    suspend fun getTypefaceList(): MutableList<TypefaceInfo>

    suspend fun getStickerList(): MutableList<PosterAsset>

    suspend fun getBackgroundList(): MutableList<PosterAsset>

}
