/*
 * Holds the module's process-wide setup. init wires the application into the global helpers, crash
 * reporting, MMKV storage, dialog style, networking, a background service call, the poster editor
 * data source and activity insets callbacks. initSdk then starts the streaming SDK with a licence
 * path. init must run before initSdk and before getApplicationContext, because both read the app
 * field that init sets. userToken is a shared mutable field that changeUserToken replaces.
 */
package com.syvavan.clip.module

import android.app.Application
import android.content.pm.PackageManager

import app.core.AuthHeaderCallback
import app.core.InsetsActivityCallbacks

import app.filetransfer.ServiceCallLambda

import app.network.NetRequest

import app.poster.PosterEditorDataSource

import com.syvavan.photoedit.provider.PosterEditorBridge
import com.kongzue.dialog.util.DialogSettings
import com.meicam.sdk.NvsStreamingContext
import com.cynevel.lib.Global
import com.cynevel.lib.module.log.LogManger
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SPUtils
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * NvModule 模块的初始化管理
 * */
object NvModuleManager {
    const val isOpenCheckProhibited = false

    @JvmField
    var userToken = ""
    /**
     * This field is set only by init, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var app: Application

    fun getApplicationContext() = app

    /**
     * 初始化用户token
     * @param token
     */
    fun changeUserToken(token: String) {
        this.userToken = token
    }

    fun init(app: Application) {
        this.app = app
        Global.init(app, false)
        setDebug()
        CrashReport.initCrashReport(Global.getContext(), "YOUR_BUGLY_APP_ID", false)
        // MMKV must be initialised before any MMKV instance is opened.
        MMKV.initialize(app)
        initDialog()
        initNet()
        GlobalScope.launch { ServiceCallLambda() }
        PosterEditorBridge.dataProvider = PosterEditorDataSource()
        registerActivityLifecycleCallbacks(app)
    }

    fun initSdk(licPath: String) {
        // 美摄移动端视频编辑基础功能sdk初始化
        NvsStreamingContext.init(app, licPath, 336897)
        NvsStreamingContext.getInstance().setDefaultCaptionFade(false);
    }

    fun destroy() {

    }

    private fun initDialog() {
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS // 设置主题
        DialogSettings.modalDialog = true
        DialogSettings.cancelableTipDialog = false
        DialogSettings.cancelable = false
    }

    private fun initNet() {
        // If the package lookup fails, versionName becomes null, and that null is passed on to
        // AuthHeaderCallback.
        val versionName = try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        NetRequest.tokenCallback = AuthHeaderCallback(versionName, app.packageName)
        // The token callback is assigned before createRetrofit, so the callback is already in
        // place when Retrofit is built.
        NetRequest.createRetrofit()
    }


    private fun registerActivityLifecycleCallbacks(app: Application) {
        app.registerActivityLifecycleCallbacks(InsetsActivityCallbacks())
    }

    private fun setDebug() {
        try {
            var isDebug = SPUtils.get("isDebug", false) as Boolean
            val openDebugTime = SPUtils.get("isOpenDebugTime", 0L) as Long
            val currentTimeMillis = System.currentTimeMillis()
            val offectTime = currentTimeMillis - openDebugTime
            // Debug mode lasts at most one day after it was switched on. For example, if
            // isOpenDebugTime was stored 25 hours ago, the offset is 90,000,000 ms, which is at
            // least 86,400,000, so debugging is turned off. If it was stored 2 hours ago, the
            // stored flag is kept.
            isDebug = if (offectTime >= 1000 * 60 * 60 * 24) {
                false
            } else {
                isDebug
            }

            LogUtil.sIsDebug = isDebug
            LogManger.getInstance().setConfig(isDebug)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isFilm() = false
}
