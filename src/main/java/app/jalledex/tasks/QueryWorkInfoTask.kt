/*
 * Looks up stored info for a work ID and tells the callback, on the main thread, whether any was
 * found. It reads the database cache entry first. If that entry or its info is missing or empty,
 * it reads TextCache instead.
 */
package app.jalledex.tasks

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import app.filetransfer.TextCache
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.lib.utils.LogUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 查询作品信息任务
 */
internal class QueryWorkInfoTask(
    private val workId: String?,
    private val viewModel: VideoSecondRationViewModel,
    private val callback: (Boolean) -> Unit,
) {

    fun run() {
        // 从数据库查询
        val worksInfoEntity = CartoonDraftRepository.getInstance()
            .database.cacheDao().findByTaskId(workId)
        LogUtil.i(viewModel.TAG, "hasData worksInfoEntity = ${GsonUtil.toJson(worksInfoEntity)}")

        var info: String? = worksInfoEntity?.info
        if (TextUtils.isEmpty(info)) {
            // 数据库中没有时改从 TextCache 读取
            info = TextCache.readText(workId!!)
        }

        LogUtil.i(viewModel.TAG, "hasData info = ${GsonUtil.toJson(info)}")
        // NotifyResultTask checks only for null, so any info string from the database or TextCache
        // makes the callback receive true.
        val resultRef = Ref.ObjectRef<String?>()
        resultRef.element = info
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            NotifyResultTask(callback, resultRef).run()
        }
    }
}
