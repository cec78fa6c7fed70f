/*
 * Takes a loaded draft from an RxJava stream, stores it as draftHistory and then loads it. Any
 * value other than CartoonDraftWrapper fails the cast. Errors only show a retry toast.
 */
package app.clip.glue

import app.subtitle.entity.CartoonDraftWrapper
import R.ToastUtil
import com.syvavan.clip.module.ui.act.VideoEditingAct
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CaptionDataObserver(private val activity: VideoEditingAct) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(data: Any) {
        activity.draftHistory = data as CartoonDraftWrapper
        activity.loadDraft()
    }

    override fun onError(e: Throwable) {
        ToastUtil.showToast("获取数据出错，请重试")
    }

    override fun onComplete() {
    }

}
