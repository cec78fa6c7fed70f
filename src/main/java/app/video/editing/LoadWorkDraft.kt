/*
 * Reads the draft saved under a task key from CartoonDraftRepository, parses its JSON into a
 * CartoonDraft and reports the outcome through the given StateLiveData.
 */
package app.video.editing

import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.basekotlinui.livedata.StateLiveData
import app.repository.CartoonDraftRepository

class LoadWorkDraft(private val workKey: String, private val liveData: StateLiveData<CartoonDraft>) {

    fun loadWorkDraft(){
        try {
            val data = CartoonDraftRepository.getInstance().findByTaskId(workKey).draft
            val originalVideoDraft = GsonUtil.fromJson(data, CartoonDraft::class.java)
            // A null parse result posts nothing.
            if(originalVideoDraft!=null) liveData.postSuccess(originalVideoDraft)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception thrown during lookup or parsing is reported with code -1.
            liveData.postError(-1, "load work info error")
        }
    }

}
