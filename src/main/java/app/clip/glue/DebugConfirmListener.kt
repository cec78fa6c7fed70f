/*
 * Confirming saves debug on with the current time in preferences and turns on LogUtil and
 * LogManger logging. Cancelling saves it off and turns both off, keeping the stored time.
 */
package app.clip.glue

import com.qiwu.app.base.dialog.OnDialogConfirmListener
import com.cynevel.lib.module.log.LogManger
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SPUtils

class DebugConfirmListener : OnDialogConfirmListener<String> {
    override fun onConfirm(t: String) {
        SPUtils.put("isDebug", true)
        SPUtils.put("isOpenDebugTime", System.currentTimeMillis())
        LogUtil.sIsDebug = true
        LogManger.getInstance().setConfig(true)
    }

    override fun onCancel() {
        SPUtils.put("isDebug", false)
        LogUtil.sIsDebug = false
        LogManger.getInstance().setConfig(false)
    }
}
