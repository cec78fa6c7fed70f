/*
 * Bridges Flutter to native Android video-editing screens and media conversions through three
 * method channels that all share one handler, onMethodCall. Most calls start an editor activity on
 * the attached activity. Conversions run in native managers, and their progress and results go
 * back to Dart as invokeMethod calls on compileChannel, always posted to the main looper. A
 * MessageManager listener lets native code ask for a work-list refresh, or block a worker thread
 * while Dart fetches emoji data. onAttachedToEngine must run first, because it sets the lateinit
 * context and handler that every later call relies on.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.syvavan.clip.module.ActivityLauncherManager
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoActivity
import com.syvavan.clip.module.module.hotmontage.HotMontageActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoCutOutVideoActivity
import com.syvavan.clip.module.module.subtitlerecognition.SubtitleRecognitionCutOutVideoActivity
import com.syvavan.clip.module.module.videotranslation.VideoTranslationActivity
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.syvavan.clip.module.ui.deduplicationedit.DeduplicationEditActivity
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.clip.module.ui.subtitleremoval.SubtitleRemoveCutOutVideoActivity
import com.syvavan.clip.module.util.ConvertFileManager
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.manager.message.IMessageListener
import com.syvavan.libcore.manager.message.MessageManager
import com.syvavan.photoedit.PhotoEditorActivity
import com.google.gson.reflect.TypeToken
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.lang.ref.SoftReference
import java.util.UUID
import java.util.concurrent.CountDownLatch

/**
 * Registered both as a Flutter plugin and as an activity-result listener, so it can both start
 * editor screens and react when they finish.
 */
class VideoEditPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener {
    /**
     * Application context from the engine binding; lateinit, so reading it before
     * onAttachedToEngine throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    private var methodChannel: MethodChannel? = null
    /**
     * Native-to-Dart callback channel: refreshWorkList, getOriginInfoEmoji,
     * videosToAudioSuccess/Fail, onProgress, onConvertFinish and onConvertCancel all go out on it.
     */
    private var compileChannel: MethodChannel? = null
    /**
     * Used only by updateDraftList to send DraftListUpdate to Dart.
     */
    private var draftChannel: MethodChannel? = null
    val TAG = "VideoEditPlugin"

    /**
     * Set in onAttachedToActivity and on reattach; launching branches check it for null before
     * starting an activity.
     */
    private var mCurrentActivity: Activity? = null
    /**
     * Main-looper handler that every channel invocation is posted through, since Flutter channels
     * must be used on the platform main thread.
     */
    private lateinit var mHandler: MainHandler
    /**
     * Overwritten by every onMethodCall, so setSaveDraftResult always answers the most recent
     * call, whichever it was.
     */
    private var mainResult: MethodChannel.Result? = null
    /**
     * Answers only two message codes: WORK_LIST_REFRESH triggers a Dart refresh with no reply,
     * 1001 fills the message with emoji data and returns it; every other code gets null.
     */
    private val messageListener: IMessageListener = object : IMessageListener {
        override fun onMessage(message: Message): Message? {
            LogUtil.i(TAG, "onMessage message = $message")
            if (message.what == WORK_LIST_REFRESH) {
                Log.i("TAG", "刷新作品列表")
                mHandler.post { compileChannel?.invokeMethod("refreshWorkList", null) }
            } else if (message.what == 1001) {
                // Unchecked cast: a non-map obj throws ClassCastException here, and a non-numeric
                // startIndex or pageSize throws NumberFormatException below.
                val map = message.obj as Map<String, String>
                val startIndex = map["startIndex"]?.toInt() ?: 0
                val pageSize = map["pageSize"]?.toInt() ?: 100
                // A missing keyword makes this cast throw, since null cannot be cast to String.
                val keyword = map["keyword"] as String
                // Example: startIndex "20", pageSize "50", keyword "cat" produce start=20, size=50
                // with origin fixed to "baidu".
                val args = mapOf(
                    "keyword" to keyword,
                    "start" to startIndex,
                    "size" to pageSize,
                    "origin" to "baidu"
                )
                // Blocks the thread delivering this message until Dart answers.
                val emojiData = getOriginInfoEmojiSync(args)
                LogUtil.i(TAG, "获取表情包数据:$emojiData") // 打印emoji数据

                // The reply object becomes null when Dart returned null, raised an error or has no
                // handler for the method.
                if (emojiData == null) {
                    message.obj = null
                } else {
                    message.obj = emojiData
                }

                // Returning the same message carries the emoji data back to the sender as the
                // reply.
                return message
            }

            return null
        }
    }

    /**
     * Posts the Dart call to the main looper, then parks the caller on a one-count latch until a
     * result arrives. It must be called from a thread other than the main thread: the posted
     * runnable runs there, so awaiting on that thread would block it forever.
     */
    fun getOriginInfoEmojiSync(args: Map<String, Any?>): Any? {
        // Written inside the main-thread callback and read after await; the latch countdown makes
        // that write visible to the waiting thread.
        var resultData: Any? = null
        val latch = CountDownLatch(1)

        mHandler.post {
            compileChannel?.invokeMethod("getOriginInfoEmoji", args, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    resultData = result
                    LogUtil.i("FlutterChannel", "Success: $result")
                    latch.countDown()
                }

                // Error and notImplemented also count down, so any Dart outcome releases the
                // waiter and returns null.
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    Log.e("FlutterChannel", "Error: $errorCode, $errorMessage")
                    latch.countDown()
                }

                override fun notImplemented() {
                    Log.w("FlutterChannel", "Method not implemented")
                    latch.countDown()
                }
            })
        }

        // 等待结果返回
        latch.await()
        return resultData  // 返回结果
    }

    /**
     * The handler is built before the channels and the listener so that any callback they trigger
     * can already post to it.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        mContext = flutterPluginBinding.applicationContext
        mHandler = MainHandler(this)
        methodChannel = MethodChannel(
            flutterPluginBinding.getBinaryMessenger(),
            CHANNEL
        )
        // All three channels route to this same handler, so a method name behaves the same
        // whichever channel it arrives on.
        methodChannel!!.setMethodCallHandler(this)

        compileChannel = MethodChannel(
            flutterPluginBinding.getBinaryMessenger(),
            COMPILE_CHANNEL
        )
        compileChannel!!.setMethodCallHandler(this)

        draftChannel = MethodChannel(
            flutterPluginBinding.getBinaryMessenger(),
            DRAFT_CHANNEL
        )
        draftChannel!!.setMethodCallHandler(this)

        // Paired with unregisterListener in onDetachedFromEngine.
        MessageManager.getInstance().registerListener(messageListener)
    }

    private fun cancelExtractAudio() {
        ConvertFileManager.getInstance().cancelConvert()
    }

    /**
     * Stores the result, then dispatches on the method name. Only unknown names answer result
     * directly; the other branches report back, if at all, through later compileChannel
     * invocations.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("VideoEditPlugin", "onMethodCall======" + call.method)
        mainResult = result
        when (call.method) {
            "SetBDConvert" -> {
                val appId = call.argument<String>("appId")
                val channel = call.argument<String>("channel")
                // appId and channel are only checked for presence here; when either is null or
                // empty the call returns without a reply.
                if (appId.isNullOrEmpty() || channel.isNullOrEmpty()) {
                    return
                }
                if (mCurrentActivity != null) {
                    val config = BDConvertConfig()
                    config.setEnableLog(true) // 开启日志
                    BDConvert.init(mContext, config, mCurrentActivity!!)
                }
            }
            "EditMethod" -> {
                if (mCurrentActivity != null) {
                    val token = call.argument<String>("token")!!
                    val taskId = call.argument<String>("taskId")!!
                    val generateType = call.argument<String>("generateType") ?: "1"
                    when (generateType) {
                        "5" -> {
                            //二创
                            ActivityLauncherManager.startVideoSecondRationActivity(mCurrentActivity!!, taskId, 1, token)
                            return
                        }

                        "6" -> {
                            //原创
                            ActivityLauncherManager.startShortVideoActivity(mCurrentActivity!!, taskId, 1, token)
                            return
                        }

                        "7" -> {
                            //闪剪
                            ActivityLauncherManager.startHotMontageActivity(mCurrentActivity!!, taskId, 1, token)
                            return
                        }

                        "9" -> {
                            //视频全文翻译
                            val videoPath = call.argument<String>("videoPath") ?: ""
                            val translatedContentUrl = call.argument<String>("translatedContentUrl") ?: ""
                            val audioPath = call.argument<String>("audioPath") ?: ""

                            // 启动视频翻译Activity
                            val intent = Intent(mCurrentActivity, VideoTranslationActivity::class.java)
                            intent.putExtra("channel_info_key", ChannelInfo(token, taskId))
                            intent.putExtra("videoPath", videoPath)
                            intent.putExtra("translatedContentUrl", translatedContentUrl)
                            intent.putExtra("audioPath", audioPath)
                            // Started with MAIN_CODE_REQUEST so onActivityResult can refresh the
                            // work list when the screen returns WORK_LIST_REFRESH.
                            mCurrentActivity!!.startActivityForResult(intent, MAIN_CODE_REQUEST)
                            return
                        }
                    }

                    val intent = Intent(mCurrentActivity, VideoEditingAct::class.java)
                    intent.putExtra("channel_info_key", ChannelInfo(token, taskId))
                    mCurrentActivity!!.startActivityForResult(intent, MAIN_CODE_REQUEST)
                }
            }

            "FilmRecreateEdit" -> {//二创
                if (mCurrentActivity != null) {
                    val token = call.argument<String>("token")!!
                    val videoPath = call.argument<String>("videoPath")!!
                    val options = call.argument<String>("options")!!
                    val voiceover = call.argument<String>("voiceover")!!
                    val videoContent = call.argument<String>("videoContent")!!
                    val thumbnailPath = call.argument<String>("thumbnailPath")!!
                    val intent = Intent(mCurrentActivity, VideoSecondRationActivity::class.java)
                    intent.putExtra("token", token)
                    intent.putExtra("videoPath", videoPath)
                    intent.putExtra("options", options)
                    intent.putExtra("voiceover", voiceover)
                    intent.putExtra("videoContent", videoContent)
                    intent.putExtra("thumbnailPath", thumbnailPath)
                    mCurrentActivity!!.startActivityForResult(intent, MAIN_CODE_REQUEST)
                }
            }

            "FilmOriginalEdit" -> {//原创
                if (mCurrentActivity != null) {
                    val token = call.argument<String>("token")!!
                    val videoPath = call.argument<String>("videoPath")!!
                    val options = call.argument<String>("options")!!
                    val uid = call.argument<String>("uid")!!
                    val voiceover = call.argument<String>("voiceover")!!
                    val thumbnailPath = call.argument<String>("thumbnailPath")!!
                    val intent = Intent(mCurrentActivity, ShortVideoCutOutVideoActivity::class.java)
                    intent.putExtra("token", token)
                    intent.putExtra("videoPath", videoPath)
                    // The same cutTime value is passed to the subtitle recognition and subtitle
                    // removal screens.
                    intent.putExtra("cutTime", 1200000L)
                    intent.putExtra("options", options)
                    intent.putExtra("uid", uid)
                    intent.putExtra("voiceover", voiceover)
                    intent.putExtra("thumbnailPath", thumbnailPath)
                    mCurrentActivity!!.startActivityForResult(intent, MAIN_CODE_REQUEST)
                }
            }

            "FilmSuperEdit" -> {
                val token = call.argument<String>("token")!!
                LogUtil.i(TAG, "FilmSuperEdit token:$token")
                val videoList = call.argument<String>("videoList")!!
                val videoContent = call.argument<String>("videoContent")!!
                val thumbnailPath = call.argument<String>("thumbnailPath")!!
                val intent = Intent(mCurrentActivity, HotMontageActivity::class.java)
                intent.putExtra("token", token)
                intent.putExtra("videoList", videoList)
                intent.putExtra("videoContent", videoContent)
                intent.putExtra("thumbnailPath", thumbnailPath)
                mCurrentActivity!!.startActivityForResult(intent, MAIN_CODE_REQUEST)
            }

            "ExtractAudio" -> {
                // Either argument may be null; extractAudio generates an output path when
                // audioPath is null or empty.
                val videoPath = call.argument<String>("videoPath")
                val audioPath = call.argument<String>("audioPath")
                extractAudio(videoPath, audioPath)
            }

            "CancelExtractAudio" -> {
                cancelExtractAudio()
            }

            "videosToAudio" -> {
                val videoListStr = call.argument<String>("videoList")!!
                val audioPath = Global.getExternalCacheDir() + "audio.mp3"
                // Builds the runtime List<String> type for Gson, because Kotlin generic types are
                // erased at runtime.
                val type = TypeToken.getParameterized(MutableList::class.java, String::class.java).type
                val videoList: MutableList<String> = GsonUtil.fromJson(videoListStr, type)
                // The Boolean return covers only the start of the conversion; completion and
                // failure arrive later through the listener.
                val success = NvsSteamManager.convertMediaMp3File(videoList, audioPath, object : NvsSteamManager.OnExportListener {
                    override fun onExportProgress(progress: Int) {
                        LogUtil.i(TAG, "转换音频进度$progress")
                    }

                    override fun onExportFinish() {
                        LogUtil.i(TAG, "转换音频完成")
                        mHandler.post {
                            val map: MutableMap<String, String> = HashMap()
                            map["audioPath"] = audioPath
                            compileChannel?.invokeMethod("videosToAudioSuccess", map)
                        }
                    }

                    override fun onExportFail() {
                        LogUtil.i(TAG, "转换音频失败")
                        mHandler.post {
                            val map: MutableMap<String, String> = HashMap()
                            map["error"] = "转换失败"
                            compileChannel?.invokeMethod("videosToAudioFail", map)
                        }
                    }
                })
                // A failed start sends the same videosToAudioFail event and map as a failed
                // export, so Dart handles both failures in one place.
                if (!success) {
                    mHandler.post {
                        val map: MutableMap<String, String> = HashMap()
                        map["error"] = "转换失败"
                        compileChannel?.invokeMethod("videosToAudioFail", map)
                    }
                }
            }

            "DeduplicationEdit" -> {
                if (mCurrentActivity != null) {
                    LogUtil.i(TAG, "去重：" + call.arguments)
                    val token = call.argument<String>("token")!!
                    val videoPath = call.argument<String>("videoPath")!!
                    val options = call.argument<String>("options")!!
                    val intent = Intent(mCurrentActivity, DeduplicationEditActivity::class.java)
                    intent.putExtra("token", token)
                    intent.putExtra("videoPath", videoPath)
                    intent.putExtra("options", options)
                    // Started without a request code, so returning from this screen never triggers
                    // onActivityResult's refresh.
                    mCurrentActivity!!.startActivity(intent)
                }
            }

            "SubtitleRecognition" -> { //字幕识别
                if (mCurrentActivity != null) {
                    val token = call.argument<String>("token")!!
                    val videoPath = call.argument<String>("videoPath")!!
                    val intent = Intent(mCurrentActivity, SubtitleRecognitionCutOutVideoActivity::class.java)
                    intent.putExtra("token", token)
                    intent.putExtra("videoPath", videoPath)
                    intent.putExtra("cutTime", 1200000L)
                    mCurrentActivity!!.startActivity(intent)
                }
            }

            "RemoveSubtitles" -> {//字幕移除
                if (mCurrentActivity != null) {
                    val intent = Intent(mCurrentActivity, SubtitleRemoveCutOutVideoActivity::class.java)
                    val videoPath = call.argument<String>("videoPath")!!
                    intent.putExtra("cutTime", 1200000L)
                    intent.putExtra("videoPath", videoPath)
                    mCurrentActivity!!.startActivity(intent)
                }
            }

            "EmojiTweets" -> { //表情包图文转视频
                // These are read before the activity check, so missing arguments throw even when
                // no activity is attached.
                val token = call.argument<String>("token")!!
                val taskId = call.argument<String>("taskId")!!
                if (mCurrentActivity != null) {
                    val intent = Intent(mCurrentActivity, EmojiToVideoActivity::class.java)
                    intent.putExtra("channel_info_key", ChannelInfo(token, taskId))
                    mCurrentActivity!!.startActivityForResult(intent, MAIN_CODE_REQUEST)
                }
            }

            "MakeCover" -> {
                if (mCurrentActivity != null) {
                    val intent = Intent(mCurrentActivity, PhotoEditorActivity::class.java)
                    mCurrentActivity!!.startActivity(intent)
                }
            }

            else -> result.notImplemented()
        }
    }

    /**
     * 提取视频文件的音频文件
     *
     * @param videoPath     视频文件路径
     * @param audioPathInit 音频文件路径
     */
    fun extractAudio(videoPath: String?, audioPathInit: String?) {
        // Shadowed as a var so the posted lambda can replace a null or empty path.
        var audioPathInit = audioPathInit
        mHandler.post {
            // Default path is outputMusicDir()/<Utils.md5 of a random UUID>.mp3, with the
            // directory created if needed.
            if (audioPathInit.isNullOrEmpty()) {
                val musicdir = outputMusicDir()
                val fileMusic = File(musicdir)
                if (!fileMusic.exists()) {
                    // mkdirs also creates any missing parent directories.
                    fileMusic.mkdirs()
                }
                val outPutfileName = UUID.randomUUID().toString()
                val mp3FileName = Utils.md5(outPutfileName) + ".mp3"
                audioPathInit = musicdir + File.separator + mp3FileName
            }
            // Captured as a val so the value handed to convertMp3 is fixed after the default is
            // chosen.
            val finalAudioPathInit = audioPathInit
            ConvertFileManager.getInstance().setOnConvertListener(object : ConvertFileManager.OnConvertListener {
                override fun onConvertProgress(progress: Float) {
                    mHandler.post {
                        // Progress is truncated to an integer, e.g. 42.9 becomes 42.
                        compileChannel?.invokeMethod("onProgress", progress.toInt())
                    }
                }

                override fun onConvertFinish(path: String?, convertSucess: Boolean) {
                    // Both failure cases send an empty string, so Dart treats an empty path as
                    // failure and any other value as the output path.
                    if (TextUtils.isEmpty(path) || !convertSucess) {
                        //失败
                        mHandler.post {
                            compileChannel?.invokeMethod("onConvertFinish", "")
                        }
                    } else {
                        //成功
                        mHandler.post {
                            compileChannel?.invokeMethod("onConvertFinish", path)
                        }
                    }
                }

                override fun onConvertCancel() {
                    mHandler.post {
                        compileChannel?.invokeMethod("onConvertCancel", "")
                    }
                }
            })
            // The listener is set before the conversion starts, so the earliest events already
            // have a receiver.
            ConvertFileManager.getInstance().convertMp3(videoPath, finalAudioPathInit)
        }
    }

    private fun startPermissionsActivity(fragment: Activity?, code: Int, vararg permissions: String) {
    }

    /**
     * Only detaches channel handlers and the listener; the channel objects, handler and activity
     * references stay as they are.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel?.setMethodCallHandler(null)
        compileChannel?.setMethodCallHandler(null)
        draftChannel?.setMethodCallHandler(null)
        MessageManager.getInstance().unregisterListener(messageListener)
    }

    /**
     * Registering this instance is what routes launched screens' results to onActivityResult.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mCurrentActivity = binding.activity
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    /**
     * Repeats the attach work with the new binding, so mCurrentActivity points at the recreated
     * activity.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
    }

    /**
     * Refreshes only when a MAIN_CODE_REQUEST launch ends with resultCode WORK_LIST_REFRESH;
     * returning false lets other listeners see the result too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Log.d(javaClass.canonicalName, "onActivityResult requestCode: $requestCode")
        if (requestCode == MAIN_CODE_REQUEST && resultCode == WORK_LIST_REFRESH) {
            Log.i("TAG", "刷新作品列表")
            mHandler.post { compileChannel?.invokeMethod("refreshWorkList", null) }
        }
        return false
    }

    /**
     * Runs on the main looper and holds the plugin only through a SoftReference. The plugin uses
     * it only for post(), so the posted runnables run without going through handleMessage.
     */
    class MainHandler(videoEditPlugin: VideoEditPlugin) : Handler(Looper.getMainLooper()) {
        private val pluginRef: SoftReference<VideoEditPlugin>

        init {
            pluginRef = SoftReference(videoEditPlugin)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val plugin = pluginRef.get() ?: return
        }
    }

    /**
     * 保存草稿结果
     *
     * @param result 是否成功
     */
    private fun setSaveDraftResult(result: Boolean) {
        mainResult?.success(result)
        if (mCurrentActivity != null) {
            mCurrentActivity!!.runOnUiThread { updateDraftList() }
        }
    }

    /**
     * 更新草稿箱
     */
    private fun updateDraftList() {
        // Sends DraftListUpdate with no arguments; Dart decides what to reload.
        draftChannel?.invokeMethod("DraftListUpdate", null)
    }

    /**
     * 导出音乐目录名称
     *
     * @return 导出音乐目录名称
     */
    fun outputMusicDirName(): String {
        // Relative name, e.g. "Music/Novels" given DIRECTORY_MUSIC.
        return (Environment.DIRECTORY_MUSIC + File.separator + "Novels")
    }

    /**
     * 导出音乐目录
     *
     * @return 导出音乐目录
     */
    fun outputMusicDir(): String {
        // Absolute default directory for extracted audio, e.g. <external storage
        // root>/Music/Novels.
        val musicDir = Environment.getExternalStorageDirectory().absolutePath + File.separator + outputMusicDirName()
        return musicDir
    }

    companion object {
        /**
         * Channel names must match the Dart side exactly, or calls never reach this plugin.
         */
        private const val CHANNEL = "VideoEditMethodChannel"
        private const val COMPILE_CHANNEL = "VideoEditCallbackMethodChannel"
        private const val DRAFT_CHANNEL = "VideoEditDraftChangeMethodChannel"
        private const val MP3_EXTRACT = "VideoExtractAudioCallbackChannel"
        private const val MAIN_CODE_REQUEST = 1001
        private const val PERMISSION_CODE_REQUEST = 1003
        /**
         * Used both as a MessageManager message code and as the activity result code that triggers
         * refreshWorkList.
         */
        private const val WORK_LIST_REFRESH = 1004
    }
}
