/*
 * Renders the image generator view into a bitmap when the observed source emits and passes it to
 * the task's activity to save under the task's action. An error from the source shows a failure
 * toast. Each emission posts one draw to the view's handler.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import app.clip.glue.FullScreenTask
import com.syvavan.clip.module.view.ImageGeneratorView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import R.ToastUtil

internal class ViewSnapshotObserver(
    private val view: ImageGeneratorView,
    private val target: FullScreenTask
) : Observer<Any> {
    private fun drawSnapshot(task: FullScreenTask) {
        // Size is taken from the view when the draw runs; ARGB_8888 uses four bytes per pixel.
        val bitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        if (bitmap != null) {
            task.act.saveBitmap(bitmap, task.action)
        } else {
            ToastUtil.showToast("创建默认图片失败", task.act)
        }
    }

    override fun onSubscribe(d: Disposable) {}
    override fun onNext(o: Any) {
        // The item must be a Boolean or the cast throws; its value is not used.
        val flag = o as Boolean
        requestSnapshot()
    }

    override fun onError(e: Throwable) {
        ToastUtil.showToast("创建默认图片失败", target.act)
    }

    override fun onComplete() {}

    private fun requestSnapshot() {
        // handler!! throws when the view is not attached and has no handler.
        view.handler!!.post { drawSnapshot(target) }
    }
}
