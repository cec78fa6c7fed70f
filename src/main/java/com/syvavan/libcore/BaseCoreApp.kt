/*
 * Application base that stores itself in the companion during onCreate, so instance() throws until
 * onCreate has run.
 */
package com.syvavan.libcore

import android.app.Application

/**
 * app基类
 */
abstract class BaseCoreApp : Application() {

    companion object {
        private var instance: Application? = null
        var CONTENT_FLAG = true
        fun instance() =
            instance ?: throw Throwable("instance Not yet initialized")

    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
