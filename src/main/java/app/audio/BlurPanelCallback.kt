/*
 * Hides the blur settings UI when a gesture begins and on each update, and reopens blur settings
 * from the bottom menu when it ends.
 */
package app.audio

import app.editor.ui.GestureCallback
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity

class BlurPanelCallback(private val activity: VideoSecondRationActivity) : GestureCallback {
    override fun onBegin() {
        activity.blurSettingUI.hide(false)
    }

    override fun onUpdate() {
        activity.blurSettingUI.hide(false)
    }

    override fun onEnd() {
        activity.bottomMenuHolder.showBlurSettings()
    }
}
