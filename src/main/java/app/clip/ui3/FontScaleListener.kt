/*
 * On each configuration change, copies the application's current scaledDensity into the activity's
 * baseScaledDensity; low-memory events do nothing.
 */
package app.clip.ui3

import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import com.syvavan.clip.base.BaseActivity

/**
 * 字体监听
 */
class FontScaleListener(val activity: BaseActivity<*>, val application: Application) :
    ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        // A font scale of zero or below leaves the stored density unchanged.
        if (newConfig.fontScale > 0) {
            // 当系统字体变化时，重新计算 scaledDensity
            activity.baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity
        }
    }

    override fun onLowMemory() {
    }
}
