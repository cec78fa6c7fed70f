/*
 * An RxJava observer that stores each emitted value, cast to String, as the preview activity's
 * black image path and then runs the given callback; a non-String value fails the cast.
 */
package app.clip.glue

import com.syvavan.clip.module.ui.act.FullScreenPreviewAct
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PreviewPathObserver(val activity: FullScreenPreviewAct, val callback: Runnable) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {

    }
    override fun onNext(s: Any) {
        activity.blackImgPath = s as String
        callback.run()
    }
    override fun onError(e: Throwable) {

    }
    override fun onComplete() {

    }
}
