/*
 * A deprecated application class that stores itself in a static instance and sets up the module
 * through NvModuleManager with a bundled licence asset. On termination it unloads dialogs and
 * closes the streaming context.
 */
package com.syvavan.clip.module

import com.syvavan.libcore.BaseCoreApp
import com.kongzue.dialog.util.BaseDialog
import com.meicam.sdk.NvsStreamingContext

@Deprecated(message = "使用 NvModuleManager")
class BaseApp : BaseCoreApp() {
    companion object {
        lateinit var instance: BaseApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        NvModuleManager.init(this)
        NvModuleManager.initSdk("assets:/meishe.lic")
    }

    override fun onTerminate() {
        super.onTerminate()
        BaseDialog.unload()
        NvsStreamingContext.close()
    }
}
