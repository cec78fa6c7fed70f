/*
 * Saves an edited speaker map into a stored work's draft. It loads the draft, rewrites the speak
 * map inside its JSON config and writes the draft back through the cache DAO. Oversized info text
 * is moved to the text cache first.
 */
package app.shortvideo.coroutines

import app.filetransfer.TextCacheHolder
import app.filetransfer.TextCache
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.util.GsonUtil

class SpeakMapSaveCoroutine(val viewModel: ShortVideoViewModel, val workId: String, val speakMap: Map<String, Speak>) {
    suspend fun run() {
        // The work must exist; a missing draft throws before anything is written.
        val draft = viewModel.getWorkInfo(workId)!!
        val jalleDexConfig = GsonUtil.fromJson(draft.config, JalleDexConfig::class.java)
        jalleDexConfig.setSpeakMap(speakMap as HashMap<String, Speak>)
        draft.config = GsonUtil.toJson(jalleDexConfig)
        // When info is longer than the view model's maxMemory, it is written to TextCache under
        // the work id and cleared from the draft, so only the smaller record is inserted.
        if (draft.info!!.length > viewModel.maxMemory) {
            val key = workId
            val value = draft.info!!
            TextCacheHolder.getTextCache()
            TextCache.writeText(key, value)
            draft.info = null
        }
        CartoonDraftRepository.getInstance().database.cacheDao().insertDraft(draft)
    }
}
