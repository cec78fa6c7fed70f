/*
 * Loads a work's draft for editing. It posts loading and starts the config load concurrently. It
 * then takes the draft from the view model's work info, or falls back to loadWorkDataSync, which
 * receives the config Deferred. The draft goes to downloadWorkInfo, its images are fixed, and it
 * is posted as success.
 */
package app.video.editing

import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.ui.viewmodel.WorkInfoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.basekotlinui.livedata.StateLiveData
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class LoadWorkInfoCoroutine2(private val liveData: StateLiveData<CartoonDraft>,
                             private val viewModel: WorkInfoViewModel,
                             private val workId:String,
                             private val viewRef: WeakReference<FragmentActivity>) {

    suspend fun run()= coroutineScope {
        liveData.postLoading()
        // Runs alongside the work lookup; coroutineScope does not return until this child
        // finishes, and its failure cancels the whole run.
        val configDeferred = async { LoadAllConfigCoroutine(viewModel).run() }
        val worksInfo = viewModel.getWorkInfo(workId)
        // A missing work info and an unparsable original both lead to the fallback branch.
        var originalVideoDraft =
            worksInfo?.let { GsonUtil.fromJson(it.original, CartoonDraft::class.java) }
        if(originalVideoDraft!=null){
            viewModel.downloadWorkInfo(originalVideoDraft, liveData)
            configDeferred.await()
        }else{
            originalVideoDraft = with(viewModel) { viewModel.loadWorkDataSync(viewRef,configDeferred,workId) }
            // The !! throws if no draft was loaded, so the let below always runs when reached.
            viewModel.setVideoResolution(originalVideoDraft!!)
            //进行下载流程
            originalVideoDraft?.let {
                viewModel.downloadWorkInfo(it, liveData)
                viewModel.saveVideoDataToLocal(workId, it)
            }
        }
        //进行数据的修复
        viewModel.fixImageData(originalVideoDraft.imgList!!)
        liveData.postSuccess(originalVideoDraft)
    }

}
