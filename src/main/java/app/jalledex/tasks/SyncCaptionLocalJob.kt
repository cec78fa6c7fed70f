/*
 * Runs as a BaseJob that reconciles in-memory caption text with the locally stored edit, persists
 * the result and reports success or failure through the caller's StateLiveData.
 */
package app.jalledex.tasks

import android.text.TextUtils
import app.filetransfer.TextCache
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil

/**
 * Loads the local [PlayRecreateEdit] for [taskId], fills empty caption texts of the
 * in-memory narrate data from it, then re-persists the narrate data.
 */
class SyncCaptionLocalJob(
    private val taskId: String,
    private val viewModel: VideoSecondRationViewModel,
    private val stateLiveData: StateLiveData<Boolean>
) : BaseJob() {

    override suspend fun onWork() {
        try {
            // A missing row throws here, and its message reaches the error branch below.
            val worksInfo = CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(taskId)
                ?: throw RuntimeException("当前作品缺乏本地资源")
            viewModel.localId = worksInfo.worksId

            // 获取本地分镜-字幕信息
            var info: String? = worksInfo.info
            // TextUtils.isEmpty treats null and "" alike, so either falls back to the text cache.
            if (TextUtils.isEmpty(info)) {
                info = TextCache.readText(taskId)
            }
            val edit = GsonUtil.fromJson(info, PlayRecreateEdit::class.java)!!

            val compose = edit.plotExplanation!!

            //修改分镜的文案
            val plotExplanation = viewModel.narrateData!!.plotExplanation!!
            // Local entries are matched by index, so if the local list is shorter, compose[i]
            // throws: with 5 in memory and 3 local, i = 3 fails after entries 0–2 were already
            // edited but before anything is saved.
            for (i in 0 until plotExplanation.size) {
                val explanation = plotExplanation[i]
                val localExplanation = compose[i]
                val plotChild = explanation.plotChild
                // Only non-null empty text is filled, and a null local text becomes "".
                if (plotChild?.text?.isEmpty() == true) {
                    explanation.plotChild?.text = localExplanation.plotChild?.text ?: ""
                }
            }
            with(viewModel) { narrateData!!.saveWorkInfoToLocal(this@SyncCaptionLocalJob.taskId) }
            LogUtil.i(viewModel.TAG, "字幕修改后保存作品信息到本地:" + GsonUtil.toJson(viewModel.narrateData))
            // Success is posted only after the save returns without throwing.
            stateLiveData.postSuccess(true)
        } catch (e: Exception) {
            e.printStackTrace()
            stateLiveData.postError(-1, e.message)
        }
    }
}
