/*
 * Fits third-party picker and crop screens to the system bars as each activity is created. Picture
 * selector activities get bottom padding for the bars, but only when WindowInsetsPadder reports
 * edge-to-edge (API 35+). The crop activity always gets a transparent status bar and top padding.
 * Both attach their listener to the content view, and every other lifecycle event does nothing.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity
import com.cynevel.lib.utils.Bar2Utils
import com.yalantis.ucrop.UCropActivity

class InsetsActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if ((activity is PictureSelectorSupporterActivity || activity is PictureSelectorTransparentActivity) &&
            WindowInsetsPadder.edgeToEdge
        ) {
            // If the content view is not found, no listener is installed and the screen keeps its
            // default layout.
            activity.window.decorView.findViewById<View?>(android.R.id.content)?.let {
                WindowInsetsPadder.installBottomInsetListener(it)
            }
        }
        if (activity is UCropActivity) {
            Bar2Utils.transparentStatusBar(activity)
            activity.window.decorView.findViewById<View?>(android.R.id.content)?.let {
                WindowInsetsPadder.installTopInsetListener(it)
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
