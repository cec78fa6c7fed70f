/*
 * Shows a loading dialog for a delete request. The first emission dismisses it and finishes the
 * activity; an error dismisses it with a retry toast.
 */
package app.clip.glue

import R.ToastUtil
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DeleteObserver(
    private val dialog: LoadingDialog,
    private val activity: VideoEditingAct
) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        dialog.setText("删除中")
        dialog.show()
    }

    override fun onNext(aBoolean: Any) {
        // A non-Boolean emission throws here before the dialog is dismissed; the Boolean's value
        // doesn't change the outcome.
        aBoolean as Boolean
        dialog.dismiss()
        activity.finishBase()
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        dialog.dismiss()
        ToastUtil.showToast("删除失败，请重试")
    }

    override fun onComplete() {}
}
