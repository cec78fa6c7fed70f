/*
 * Tracks a save stream. Loading shows on subscribe when showProgress is set. A true result
 * finishes the activity only when progress was shown, false opens the alert popup, and an error
 * dismisses loading and shows a failure toast.
 */
package app.clip.glue

import R.ToastUtil
import com.syvavan.clip.module.ui.act.VideoEditingAct
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SaveObserver(val activity: VideoEditingAct, val showProgress: Boolean) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        if (showProgress) {
            ToastUtil.showLoading(activity, "保存中")
        }
    }

    override fun onComplete() {

    }

    override fun onNext(t: Any) {
        val save = t as Boolean
        ToastUtil.dismissLoading()
        if (save) {
            if (showProgress) {
                activity.finishBase()
            }
        } else {
            activity.showAlterPopup()
        }
    }

    override fun onError(e: Throwable) {
        ToastUtil.dismissLoading()
        e.printStackTrace()
        ToastUtil.showToast("保存失败，请重试")
    }
}
