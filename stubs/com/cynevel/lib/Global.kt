// Stand-in for the maker's library com.cynevel.lib (not served): Global, written from its callers.
// Holds the application context and the main-thread handler, and answers from them.
package com.cynevel.lib

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.cynevel.lib.utils.LogUtil
import java.io.File
import java.util.UUID

object Global {
    private lateinit var app: Application

    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /** The app's private files folder. */
    @JvmStatic
    val innerDataDir: String
        get() = app.filesDir.absolutePath

    @JvmStatic
    fun init(application: Application, debug: Boolean) {
        app = application
        LogUtil.sIsDebug = debug
    }

    @JvmStatic
    fun getContext(): Context = app

    @JvmStatic
    fun getResources(): Resources = app.resources

    @JvmStatic
    fun getMainThreadHandler(): Handler = mainHandler

    /** Posts the task to the main thread; it runs later, never inline. */
    @JvmStatic
    fun postTaskSafely(task: Runnable) {
        mainHandler.post(task)
    }

    /** The app's external cache folder (the internal one where there is none), made if missing, ending with "/". */
    @JvmStatic
    fun getExternalCacheDir(): String {
        val dir = app.externalCacheDir ?: app.cacheDir
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }

    @JvmStatic
    fun getDimension(id: Int): Float = app.resources.getDimension(id)

    @JvmStatic
    fun getColor(id: Int): Int = ContextCompat.getColor(app, id)

    @JvmStatic
    fun getString(id: Int): String = app.getString(id)

    @JvmStatic
    fun createUid(): String = UUID.randomUUID().toString().replace("-", "")
}
