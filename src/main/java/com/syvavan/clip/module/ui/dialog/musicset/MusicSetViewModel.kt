/*
 * Sets up background music for a music-settings screen. MP3 extraction and local-music loading
 * each run on the IO dispatcher inside viewModelScope. The chosen name, path and volume go into
 * shared Constants fields and are saved as JSON in the default MMKV store. All instances share one
 * cache directory, which each new instance creates if it is missing.
 */
package com.syvavan.clip.module.ui.dialog.musicset

import androidx.lifecycle.viewModelScope
import app.convert.ConvertMp3Coroutine
import app.convert.LoadLocalMusicCoroutine
import app.model2.Constants
import R.CommonUtils
import com.syvavan.clip.module.bean.BgmConfig
import com.syvavan.libcore.mvvm.vm.BaseViewModel
import com.google.gson.Gson
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * 音乐配置数据vm
 *
 */
class MusicSetViewModel : BaseViewModel() {

    val TAG = MusicSetViewModel::class.java.simpleName
    companion object {
        private var basePath: String = ""

        init {
            // Computed once, when the companion loads, and then shared by every instance and by
            // getMusicLocalPath.
            basePath = Global.getExternalCacheDir()  + "cache/video/music"
        }
    }

    init {
        val file = File(basePath)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * 获取音乐本地路径
     * @param path 音乐路径
     * @return 音乐本地路径
     */
    private fun getMusicLocalPath(path: String):String{
        // A remote URL maps to basePath plus the md5 of the URL plus ".mp3", so the same URL
        // always gives the same local file; any other path is returned unchanged.
        if(path.startsWith("http")){
            val fileName = CommonUtils.md5(path) + ".mp3"
            return basePath + "/" + fileName
        }else{
            return path
        }
    }



    /**
     * 提取音频
     *
     * @param path 音频路径
     */
    fun extractAudio(path: String): StateLiveData<File> {
        LogUtil.i(TAG, "extractAudio path = ${path}")
        // Returned at once and filled later by ConvertMp3Coroutine from the IO thread.
        val data = StateLiveData<File>()
        viewModelScope.launch(Dispatchers.IO) {
             ConvertMp3Coroutine(path, data).run()
        }
        return data
    }

    fun loadBgmMusicData() {
        viewModelScope.launch (Dispatchers.IO) {
             LoadLocalMusicCoroutine(this@MusicSetViewModel).run()
        }
    }

    /**
     * 保存配置
     * @param name 音乐名称
     * @param path 音乐路径
     */
    fun saveConfig(name: String, path: String, volume: Int) {
        Constants.cacheDir = name
        Constants.cacheKey = getMusicLocalPath(path)
        Constants.mCurMusicVolume = volume
        // Non-http paths pass through unchanged, so this returns when path is "common": Constants
        // are updated but nothing is written to MMKV.
        if(Constants.cacheKey == "common"){
            return
        }
        getMusicLocalPath(path)
        val bgmConfig = BgmConfig(name, path, volume)
        val kv = MMKV.defaultMMKV()
        kv.encode("Key_Bgm_Config", Gson().toJson(bgmConfig))
    }
}
