/*
 * Holds the draft state for video translation. createVideo runs createVideoDraftLambda through
 * launchIO with videoLiveData, the live data the activity observes. saveVideoData does the same
 * for the current draft, using a fresh live data on each call, and getDraft and saveDraft read and
 * write a task's draft through the base view model.
 */
package com.syvavan.clip.module.module.videotranslation

import app.editing.createVideoDraftLambda
import app.editing.saveCurrentDraftLambda
import app.subtitle.entity.WorksInfoEntity
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.basekotlinui.livedata.StateLiveData

class VideoTranslationViewModel: VideoEditingVModel() {
    override val TAG = "VideoTranslationViewModel"
    val videoLiveData = StateLiveData<CartoonDraft>()

    var currentTaskId:String? = null

    var currentCartoonDraft: CartoonDraft? = null

    fun createVideo(
        taskId: String,
        videoPath: String?,
        audioPath: String?,
        translatedContentUrl: String?
    ) {
        launchIO(videoLiveData) { createVideoDraftLambda(videoPath, translatedContentUrl, taskId, audioPath) }
    }

    suspend fun getDraft(taskId:String): CartoonDraft? {
        // Returns null when there is no work info or no original JSON for the task; otherwise it
        // parses the original JSON into a CartoonDraft.
        return getWorkInfo(taskId)?.original?.let {
            GsonUtil.fromJson(it, CartoonDraft::class.java)
        }
    }

    suspend fun saveDraft(taskId: String, cartoonDraft:CartoonDraft) {
        saveVideoDataToLocal(taskId,cartoonDraft)
    }

    fun saveVideoData(): StateLiveData<Boolean> {
        // The same new live data is both handed to launchIO and passed into
        // saveCurrentDraftLambda, so the caller observes only this save.
        return StateLiveData<Boolean>().also { stateLiveData -> launchIO(stateLiveData) { saveCurrentDraftLambda(stateLiveData) }
    }
    }

}
