/*
 * Exposes a Flutter method channel that reads a channel name embedded in the installed APK. It
 * also forwards registration, purchase and OAID requests to the conversion-report and AppLog SDKs.
 * Attaching to the engine stores the application context before installing this object as the
 * handler, so calls arrive after the context is set. The activity attach steps keep the current
 * activity for AppLog initialization. getChannelFromApk answers synchronously, while getOAID
 * answers later from an SDK observer.
 */
package com.syvavan.tuiwen.plugin

import android.app.Activity
import android.content.Context
import android.util.Log

import com.bytedance.ads.convert.event.ConvertReportHelper
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

//渠道插件
class ChannelPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Holds the activity from the latest attach or reattach. It stays null until the first attach
     * and is passed to AppLog.init as it is.
     */
    private var mCurrentActivity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "com.syvavan.video/channel")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mCurrentActivity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getChannelFromApk") {
            // 从Flutter传递过来的渠道前缀
            val channelPrefix = call.argument<String>("channelPrefix") ?: ""
            val channel = getChannelFromApk(context, channelPrefix)
            result.success(channel)
        } else if (call.method == "registerEvent") {
            //注册事件
            ConvertReportHelper.onEventRegister("mobile", true)
        } else if (call.method == "purchaseEvent") {
                //支付事件
                val pay_amount = call.argument<Number>("pay_amount")!!//支付金额 单位分
                // pay_amount arrives in fen, and the !! makes a missing value throw. Integer
                // division by 100 converts it to yuan and drops the remainder, so 1999 becomes 19.
                ConvertReportHelper.onEventPurchase(
                    "vip",
                    "flower",
                    "1",
                    1,
                    "wechat",
                    "¥",
                    true,
                    pay_amount.toInt() / 100
                )
            }else if(call.method == "getOAID"){
                Log.e("getOAID", "getOAID");
                val config = InitConfig("YOUR_APPLOG_APP_ID", "official");//官方渠道
                // AppLog.init runs again on every getOAID call and uses whatever activity is
                // stored at that moment, which may still be null.
                AppLog.init(context,config,mCurrentActivity)
                //获取oaid
                AppLog.setOaidObserver { deviceIds ->
                    if (deviceIds.id != null) {
                        Log.e("getOAID1", "" + deviceIds.id)
                    }
                    // The result is answered only from this observer; a null id is answered as null.
                    result.success(deviceIds.id)
                }
            }else {
            result.notImplemented()
        }
    }

    /**
     * 从APK的META-INF目录中获取渠道号
     * @param context 上下文
     * @param channelPrefix 渠道信息的前缀
     * @return 渠道号，找不到时返回空字符串
     */
    private fun getChannelFromApk(context: Context, channelPrefix: String): String {
        val ai = context.applicationInfo
        val sourceDir = ai.sourceDir
        val prefix = "META-INF/$channelPrefix"
        var zipFile: ZipFile? = null
        var name = ""

        try {
            // Opens the installed APK itself as a zip file and stops at the first entry whose name
            // starts with META-INF/ plus the prefix. An IOException is printed and leaves name
            // empty, which gives an empty result.
            zipFile = ZipFile(sourceDir)
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement() as ZipEntry
                val entryName = entry.name
                if (entryName.startsWith(prefix)) {
                    name = entryName
                    break
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (zipFile != null) {
                zipFile.close()
            }
        }

        // The prefix is used as a regex, and trailing empty pieces are dropped, so two or more
        // pieces means the prefix matched with text after it. With prefix channel_ and entry
        // META-INF/channel_abc, the split is [META-INF/, abc] and the result is abc. An entry of
        // exactly META-INF/channel_ leaves one piece and yields an empty string.
        val split = name.split(Regex(channelPrefix)).dropLastWhile { it.isEmpty() }
        var channel = ""
        if (split.size >= 2) {
            channel = name.substring(prefix.length)
        }
        return channel
    }

}
