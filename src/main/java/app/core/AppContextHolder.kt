/*
 * Gives Java callers a static accessor, through @JvmStatic, to the application instance.
 */
package app.core

import android.app.Application
import com.syvavan.libcore.BaseCoreApp

/** The application, for code that has no context of its own; BaseCoreApp keeps it. */
object AppContextHolder {
    @JvmStatic
    fun getContext(): Application = BaseCoreApp.instance()
}
