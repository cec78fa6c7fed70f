/*
 * Switches debug logging from a dialog's answer. Confirming stores the flag and the time it was
 * enabled, then turns logging on; cancelling stores false and turns it off.
 */
package app.editing2

import com.qiwu.app.base.dialog.OnDialogConfirmListener
import com.cynevel.lib.module.log.LogManger
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SPUtils

class DebugModeConfirmListener : OnDialogConfirmListener<String> {
    override fun onCancel() {
        SPUtils.put("isDebug", false)
        LogUtil.sIsDebug = false; LogManger.getInstance().setConfig(false)
    }

    override fun onConfirm(t: String) {
        SPUtils.put("isDebug", true)
        SPUtils.put("isOpenDebugTime", System.currentTimeMillis())
        LogUtil.sIsDebug = true; LogManger.getInstance().setConfig(true)
    }
}
