package app.editing2

import app.editor.ui.GestureCallback
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2

/**
 * The panel stays hidden throughout the gesture. Only the end goes to touchController.
 */
class BlurPanelCallback(private val activity: VideoEditingActivityV2) : GestureCallback {
    override fun onBegin() {
        activity.blurSettingUI.hide(false) // 隐藏面板
    }

    override fun onUpdate() {
        activity.blurSettingUI.hide(false)
    }

    override fun onEnd() {
        activity.touchController.onEnd() // 调用控制器结束逻辑
    }
}
