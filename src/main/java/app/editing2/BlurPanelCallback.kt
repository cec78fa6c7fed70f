package app.editing2

import app.editor.ui.GestureCallback
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2

/**
 * The panel stays hidden throughout the gesture and is set up again when it ends.
 */
class BlurPanelCallback(private val activity: VideoEditingActivityV2) : GestureCallback {
    override fun onBegin() {
        activity.blurSettingController.hide(false) // 隐藏面板
    }

    override fun onUpdate() {
        activity.blurSettingController.hide(false)
    }

    override fun onEnd() {
        activity.bottomMenuHolder.showBackgroundSettingUI() // 调用控制器结束逻辑
    }
}
