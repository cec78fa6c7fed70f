/*
 * As a ComponentCallbacks, it refreshes the activity's base scaled density from the application's
 * display metrics after a configuration change whose font scale is positive; low-memory events do
 * nothing.
 */
package app.clip.glue

import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import com.syvavan.clip.module.ui.act.VideoEditingAct

class FontScaleListener(private val activity: VideoEditingAct,private val application:Application) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        // 字体大小发生变化时，重新获取density
        if (newConfig.fontScale > 0) {
            activity.baseScaledDensity = application.resources.displayMetrics.scaledDensity
        }
    }
    override fun onLowMemory() {}
}
