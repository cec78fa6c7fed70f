/*
 * Regenerates the rewrite text for sourceText inside a coroutine, reporting through
 * plotExplanationListLiveData. checkPoint gets the view reference, the text, code "15" and a
 * callback. A true result ends the task; otherwise realRebuildRewrite runs directly. Any Exception
 * is posted as error -1, using errMsg when it is a ResponseThrowable.
 */
package app.jalledex.tasks

import androidx.appcompat.app.AppCompatActivity
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import com.cynevel.lib.utils.LogUtil
import java.lang.ref.WeakReference

internal class RebuildRewriteTask(val viewModel: VideoSecondRationViewModel, val viewRef: WeakReference<AppCompatActivity>, val sourceText: String?) {

    suspend fun run() {
        try {
            LogUtil.i(viewModel.TAG, "重新生成文案")
            LogUtil.i(viewModel.TAG, "检查积分")
            // A null sourceText throws NullPointerException here. The Exception branch catches it
            // and posts it as error -1 with its message.
            val ok = viewModel.checkPoint(viewRef,sourceText!!,"15",viewModel.plotExplanationListLiveData){
                rebuildRewrite(viewModel=viewModel,sourceText=sourceText)
            }
            if (ok) return
            viewModel.realRebuildRewrite(sourceText!!)
        } catch (e: ResponseThrowable) {
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1,e.errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1,e.message)
        }
    }

    companion object {
        /**
         * Takes the view model and text as arguments, so the callback passed to checkPoint reads
         * no task state.
         */
        fun rebuildRewrite(viewModel: VideoSecondRationViewModel, sourceText: String?) {
            viewModel.realRebuildRewrite(sourceText!!)
        }
    }

}
