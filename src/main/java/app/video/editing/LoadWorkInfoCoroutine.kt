package app.video.editing

import R.MaterialHolder
import app.network.NetRequest
import com.syvavan.clip.module.ui.viewmodel.WorkInfoViewModel
import com.cynevel.lib.utils.LogUtil

// 加载配置后拉取作品列表并回写到 workInfoListLiveData。
internal class LoadWorkInfoCoroutine(private val viewModel: WorkInfoViewModel) {
    suspend operator fun invoke() {
        // The user's token is the one the screen was started with; this load leaves it as it is.
        try {

            viewModel.loadAllConfig()
            // 读取素材中的字体列表
            MaterialHolder.materialInfo.fontList

            val resp = NetRequest.service.fetchWorkList()
            val projectModelList = resp?.data?.result

            LogUtil.i(viewModel.TAG, "workInfoList size = ${projectModelList?.size}")
            // Null and empty lists both post error code 0.
            if (projectModelList == null || projectModelList.isEmpty()) {
                viewModel.workInfoListLiveData.postError(0, "workInfoList is null")
            } else {
                LogUtil.i(viewModel.TAG, "workInfoList size = ${projectModelList.size}")
                viewModel.workInfoListLiveData.postSuccess(projectModelList)
            }
        } catch (e: Exception) {
            // Exceptions are printed and posted to workInfoListLiveData as an error.
            e.printStackTrace()
            viewModel.workInfoListLiveData.postError(0, e.message ?: "workInfoList load failed")
        }
    }
}
