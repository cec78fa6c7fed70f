/*
 * Calls blurSettingUI.hide(false) while a gesture begins and updates, and re-runs the activity's
 * blur setting initialisation when it ends.
 */
package app.clip.glue

import app.editor.ui.GestureCallback
import com.syvavan.clip.module.ui.act.VideoEditingAct

class BlurSettingListener(private val ui: VideoEditingAct) : GestureCallback {

    override fun onBegin() {
        ui.blurSettingUI.hide(false)
    }

    override fun onUpdate() {
        ui.blurSettingUI.hide(false)
    }

    override fun onEnd() {
        ui.initBlurSetting()
    }
}
