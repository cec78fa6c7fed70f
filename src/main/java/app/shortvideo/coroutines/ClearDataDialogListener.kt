/*
 * Clears a work's data once the user confirms a dialog. Confirming calls clearData, which shows a
 * loading dialog while the view model works. On success it shows a confirmation that closes the
 * activity; on error it shows a toast.
 */
package app.shortvideo.coroutines

import R.ToastUtil
import com.syvavan.clip.module.module.shortvideo.ShortVideoActivity
import com.syvavan.clip.module.ui.dialog.ConfirmationDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.qiwu.app.base.dialog.OnDialogConfirmListener

class ClearDataDialogListener(private val activity: ShortVideoActivity) : OnDialogConfirmListener<String> {

        fun clearData(taskID: String) {
            // This flag is reset before the request starts, so it stays false whether clearing
            // succeeds or fails.
            activity.hasEditingData = false
            val loadingDialog: LoadingDialog = LoadingDialog(activity)
            loadingDialog.setText("正在清除数据中...")
            val stateLiveData = activity.shortVideoViewModel.clearWorkData(activity.currentTaskId)
            // The observer is bound to the activity's lifecycle, so LiveData stops delivering
            // state once the activity is destroyed.
            stateLiveData.observe(
                activity,
                FunctionObserver { state ->
                    if (state.isLoading) {
                        loadingDialog.show()
                    } else if (state.isSuccess) {
                        loadingDialog.dismiss()
                        // The activity finishes only when the user dismisses this confirmation,
                        // not as soon as clearing succeeds.
                        ConfirmationDialog(activity, "数据清除完成，请重新进入作品") {
                            activity.finish()
                        }.show()
                    } else if (state.isError) {
                        loadingDialog.dismiss()
                        ToastUtil.showToast(state.error)
                    }
                },
            )
        }

    override fun onConfirm(taskId: String) {
        clearData(taskId)
    }

    /**
     * Cancelling does nothing, and the data is left untouched.
     */
    override fun onCancel() {
    }
}
