/*
 * Looks up the stored record for a task id, parses its JSON draft into a CartoonDraft and posts it
 * as success on the given live data.
 */
package app.video.editing

import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.basekotlinui.livedata.StateLiveData

class DraftFetcher(
    private val taskId: String,
    private val isCheckProhibited: Boolean,
    private val liveData: StateLiveData<CartoonDraft>
) {

    suspend fun fetch() {
        val draftEntity = CartoonDraftRepository.getInstance().findByTaskId(taskId)
        val draft = GsonUtil.fromJson(draftEntity.draft, CartoonDraft::class.java)
        // When parsing yields null, nothing is posted, neither success nor error.
        if (draft != null) liveData.postSuccess(draft)
    }
}
