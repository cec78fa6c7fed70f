/*
 * Turns a video into an editable subtitle timeline for the deduplication mode. A draft is loaded
 * into videoLiveData, while the recognition entry points post loading, result or failure through
 * workInfoLiveData. Recognition runs as a fixed chain: cut the chosen range to an mp3, fetch an
 * upload token, upload the file, submit it with its MD5 for speech-to-text, poll for the task
 * result, then download the cues and chain them into timeline items. cartoonDraft is read at the
 * end so its length can stretch the last cue.
 */
package com.syvavan.clip.module.ui.deduplicationedit

import androidx.appcompat.app.AppCompatActivity
import app.landalix.CheckedSubtitleRecognition
import app.landalix.fetchParams
import app.landalix.LoadingSubtitleRecognition
import app.landalix.VideoDraftLoader
import app.filetransfer.OssUploader
import app.network.NetRequest
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.httpbean.AudioToTextResp
import com.syvavan.clip.module.bean.httpbean.AudioToTextResultResp
import com.syvavan.clip.module.bean.httpbean.UploadTokenResp
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.http.bean.BaseModel
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.Global
import com.cynevel.lib.module.bluetooth.MD5Util
import com.cynevel.lib.utils.LogUtil
import kotlinx.coroutines.delay
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.util.Hashtable
import java.util.UUID

//去重模式
open class DeduplicationEditViewModel : VideoEditingVModel() {

    override val TAG = "DeduplicationEditViewModel"
    /**
     * Receives the draft that VideoDraftLoader builds when disVideoData runs.
     */
    val videoLiveData = StateLiveData<CartoonDraft>()
    val workInfoLiveData = StateLiveData<List<CartoonTimelineItem>>()
    /**
     * Used only for its during value and for logging; when it is null, the last cue keeps its own
     * end time.
     */
    var cartoonDraft: CartoonDraft? = null

    fun disVideoData(uid: String?, videoPath: String?, options: String?) {
        // A null path returns without posting anything to videoLiveData.
        videoPath ?: return
        launchIO(videoLiveData) { VideoDraftLoader(videoPath, options) }
    }

    /**
     * Both overloads hand the work to a loader object run by launchIO; fromPosition and toPosition
     * default to 0 and are passed on to the audio cut.
     */
    fun recognitionSubtitle(weakReference: WeakReference<AppCompatActivity>, videoPath: String, fromPosition: Long = 0, toPosition: Long = 0) {
        launchIO(workInfoLiveData) {
            CheckedSubtitleRecognition(weakReference, videoPath, fromPosition, toPosition)
        }
    }

    fun recognitionSubtitle(videoPath: String, fromPosition: Long = 0, toPosition: Long = 0) {
        launchIO(workInfoLiveData) { LoadingSubtitleRecognition(videoPath, fromPosition, toPosition) }
    }

    suspend fun realRecognitionSubtitle(videoPath: String, fromPosition: Long = 0, toPosition: Long = 0) {
        val audioToTextResultResp = audioToTextResultResp(videoPath, fromPosition = fromPosition, toPosition = toPosition, shortVideoLiveData = workInfoLiveData)
        val cartoonTimelineItems = mutableListOf<CartoonTimelineItem>()
        val fetchSubtitles =
            NetRequest.service.fetchSubtitles(audioToTextResultResp.srtUrl)
        LogUtil.i(TAG, "6.获取字幕完成 ：$fetchSubtitles")
        // Each item starts where the previous one ended, so the first starts at 0.0 and gaps
        // between cues are absorbed. For example, end times 1.5 and 3.2 give items 0.0–1.5 and
        // 1.5–3.2.
        var lastEndTime = 0.0
        fetchSubtitles.forEach {
            val end_time = it.end_time;
            val text = it.text;
            // A random UUID gives each timeline item its own id.
            val substring1 = UUID.randomUUID().toString()
            cartoonTimelineItems.add(
                CartoonTimelineItem(
                    substring1,
                    lastEndTime,
                    end_time,
                    Srt(lastEndTime, end_time, text, "")
                )
            )
            lastEndTime = end_time
        }
        val during = cartoonDraft?.during
        LogUtil.i(TAG, "原始数据：${GsonUtil.toJson(cartoonDraft)}")
        if (during != null && cartoonTimelineItems.isNotEmpty()) {
            // last() needs at least one subtitle, so an empty subtitle list is skipped here. When
            // during is known, the last cue is stretched to during × 1000; for example, 12 becomes
            // 12000.0.
            cartoonTimelineItems.last().srt.end = during.toDouble() * 1000
            cartoonTimelineItems.last().end = during.toDouble() * 1000
        }
        LogUtil.i(TAG, "7.转换字幕完成 ：${GsonUtil.toJson(cartoonTimelineItems)}")
        workInfoLiveData.postSuccess(cartoonTimelineItems)
    }

    suspend fun <T> audioToTextResultResp(
        videoPath: String, type: String = "2", fromPosition: Long = 0,
        toPosition: Long = 0, shortVideoLiveData: StateLiveData<T>? = null
    ): AudioToTextResultResp {
        // Loading text is posted only when a LiveData is passed in.
        shortVideoLiveData?.postLoading("上传视频中...")
        val audioFile = convertVideoToAudio(videoPath, fromPosition, toPosition)
        LogUtil.i(TAG, "1. 将视频文件转换为音频文件完成 audioFile:${audioFile}")
        //获取上传token
        val uploadTokenResp =
            NetRequest.service.fetchUploadToken(1, "mp3").data!!
        LogUtil.i(TAG, "2.获取token完成")
        //上传音频文件
        val audioUrl = OssUploader.upload(uploadTokenResp, audioFile)
        LogUtil.i(TAG, "3.上传服务端 audioUrl:${audioUrl}")
        //音频文件识别
        shortVideoLiveData?.postLoading("字幕识别中...")
        // The MD5 is computed on the local mp3 that was just uploaded.
        val audioToTextResp = convertAudioToText(audioUrl, getFileMD5(File(audioFile)), type)
        File(audioFile)
        var audioToTextResultResp: AudioToTextResultResp? = null
        //查询音频转文本结果
        for (i in 0..21) {
            if (audioToTextResultResp != null && audioToTextResultResp.status == 1) {
                LogUtil.i(TAG, "5.查询结果 audioToTextResultResp:${audioToTextResultResp}")
                return audioToTextResultResp
            }
            if (i > 0) delay(5000)
            audioToTextResultResp =
                NetRequest.service.fetchAudioToTextResult(audioToTextResp.taskId).data!!
        }
        throw(RuntimeException("获取音频转文本结果失败"))
    }

    private suspend fun convertAudioToText(
        audioUrl: String,
        fileMD5: String,
        type: String
    ): AudioToTextResp {
        val hashMap = HashMap<String, String>()
        hashMap["audioUrl"] = audioUrl
        hashMap["md5"] = fileMD5
        hashMap["type"] = type
        // The three fields go into one map handed to fetchParams. The call it returns is run, and
        // its result is cast to BaseModel<AudioToTextResp> inside disException.
        return disException { fetchParams(hashMap)() as BaseModel<AudioToTextResp> }
    }

    suspend fun convertVideoToAudio(
        videoPath: String, fromPosition: Long, toPosition: Long
    ): String {
        // The file name comes from the MD5 of videoPath, so every range cut from the same video
        // maps to the same mp3 path.
        val audioFilePath = Global.getExternalCacheDir() + "cache/video/" + MD5Util.encrypt(videoPath) + ".mp3"
        val hashtable = Hashtable<String, Any>()
        // 去掉视频
        hashtable["convertor-no-video"] = true
        //将视频文件转换为音频文件
        NvsSteamManager.getInstance().convertMediaFile(videoPath, audioFilePath, hashtable, fromPosition, toPosition, true)
        return audioFilePath
    }

    /**
     * 原生获取文件的Md5
     */
    fun getFileMD5(file: File): String {
        // Reads the file in 1024-byte chunks into the digest, then renders each of the 16 result
        // bytes as two lowercase hex digits, giving a 32-character string.
        val digest = MessageDigest.getInstance("MD5")
        val fis = FileInputStream(file)
        val buffer = ByteArray(1024)
        var length: Int
        while (fis.read(buffer).also { length = it } != -1) {
            digest.update(buffer, 0, length)
        }
        fis.close()

        val md5Bytes = digest.digest()
        val sb = StringBuilder()
        for (b in md5Bytes) {
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }
}
