/*
 * Handles the confirm and cancel actions of a dialog. On confirm it runs onAllowed only when the
 * point-check response exists and allows generation. Otherwise it posts an error chosen by
 * canGenType and shows InsufficientPointsDialog. Cancelling only posts a cancelled error.
 */
package app.video.editing

import android.content.Context
import com.syvavan.clip.module.bean.httpbean.CheckPointResp
import com.syvavan.clip.module.ui.dialog.InsufficientPointsDialog
import com.qiwu.app.base.dialog.OnDialogConfirmListener
import com.cynevel.basekotlinui.livedata.StateLiveData
import java.lang.ref.WeakReference

/**
 * 积分不足
 */
class InsufficientPointsListener(
    private val resp: CheckPointResp?,
    private val liveData: StateLiveData<*>,
    private val contextRef: WeakReference<out Context>,
    private val onAllowed: () -> Unit
) : OnDialogConfirmListener<String> {
    override fun onConfirm(s: String) {
        if (this.resp != null && this.resp.canGen) {
            onAllowed()
        } else {
            // A null resp reaches else through the safe call. Type 1 gets its own message, while
            // type 2, any other value and null all share one message.
            when (this.resp?.canGenType) {
                1 -> {
                    liveData.postError(-1, """未开通会员""")
                }

                2 -> {
                    liveData.postError(-1, """积分不足""")
                }

                else -> {
                    liveData.postError(-1, """积分不足""")
                }
            }
            // The context must still be reachable here, because the weak reference is dereferenced
            // with !!.
            InsufficientPointsDialog(contextRef.get()!!).show()
        }
    }

    override fun onCancel() {
        liveData.postError(-1, """已取消""")
    }
}
