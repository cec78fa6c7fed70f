/*
 * Connects an activity to a fresh VideoEditingVModel on each call. The call starts a request, then
 * observes its result and the model's loading, toast and message events on the activity's
 * lifecycle. Results go to the caller's callback, loading events show or hide the shared
 * LoadingDialog, and toasts go through ToastUtil. Observers are removed when their activity is
 * destroyed, not when viewModel is replaced.
 */
package app.video.editing

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.libcore.http.LoadingDialog
import R.ToastUtil

object VideoEditingBinder {
    /**
     * Shared across calls; each observe call replaces it with a new model.
     */
    private var viewModel: VideoEditingVModel? = null

    //配置回调
    fun observeConfig(context: Activity, callback: (configList: List<*>) -> Unit) {
        // The request starts before observers attach; LiveData still delivers its latest value
        // once the activity observes.
        viewModel = VideoEditingVModel().apply {
            getConfig()
        }
        // context must be an AppCompatActivity or this cast throws; the observers are tied to its
        // lifecycle.
        viewModel?.getConfigList?.observe(context as AppCompatActivity, {
            // A null list throws here.
            callback(it!!)
        })
        // The shared dialog is pointed at this activity on every show, so it appears over the
        // screen that made the request.
        viewModel?.defUI?.showDialog?.observe(context as AppCompatActivity, {
            LoadingDialog.getInstance().setContext(context as AppCompatActivity)
                .showDialog()
        })
        viewModel?.defUI?.dismissDialog?.observe(context as AppCompatActivity, {
            LoadingDialog.getInstance().setContext(context as AppCompatActivity)
                .hideDialog()
        })
        viewModel?.defUI?.toastEvent?.observe(context as AppCompatActivity, {
            ToastUtil.showToast(it)
        })
        // Message events are received and ignored.
        viewModel?.defUI?.msgEvent?.observe(context as AppCompatActivity, {
        })
    }

    //关键帧回调
    fun observeKeyframeConfig(context: Activity, taskId: Int, callback: (configList: List<*>) -> Unit) {
        // Replaces any model set by observeConfig; observers already attached stay on that earlier
        // model.
        viewModel = VideoEditingVModel().apply {
            // taskId chooses whose keyframe configuration the model requests.
            getKeyframeConfig(taskId)
        }
        viewModel?.keyframesConfigListBean?.observe(context as AppCompatActivity, {
            // As with the config list, a null keyframe list throws here.
            callback(it!!)
        })
        // These repeat observeConfig's observers, so calling both on one activity attaches a
        // second set of observers to the second model.
        viewModel?.defUI?.showDialog?.observe(context as AppCompatActivity, {
            LoadingDialog.getInstance().setContext(context as AppCompatActivity)
                .showDialog()
        })
        viewModel?.defUI?.dismissDialog?.observe(context as AppCompatActivity, {
            LoadingDialog.getInstance().setContext(context as AppCompatActivity)
                .hideDialog()
        })
        viewModel?.defUI?.toastEvent?.observe(context as AppCompatActivity, {
            ToastUtil.showToast(it)
        })
        viewModel?.defUI?.msgEvent?.observe(context as AppCompatActivity, {
        })
    }
}
