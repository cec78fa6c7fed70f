/*
 * Loads the work's effect configuration from the local draft cache and reports it through a
 * StateLiveData. It looks up the cached row by the view model's taskId and parses its config JSON
 * into viewModel.jalleDexConfig. It then posts success with that object, or posts an error with
 * code -1.
 */
package app.jalledex.tasks

import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil

class JalleDexConfigLoader(private val viewModel: NvsSteamSecondRationViewModel,
                                 private val liveData: StateLiveData<JalleDexConfig>) {
    suspend fun run() {
        try {
            LogUtil.i(viewModel.TAG, "加载视频特效配置 本地数据")
            val local = CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(viewModel.taskId)
            val configJson = local?.config
            // A missing row and a row whose config is null both end here, and jalleDexConfig is
            // left unchanged.
            if (configJson == null) {
                liveData.postError(-1, "worksInfoEntity config is null")
                LogUtil.i(viewModel.TAG, "加载视频特效配置 失败")
                return
            }
            viewModel.jalleDexConfig = GsonUtil.fromJson(configJson, JalleDexConfig::class.java)
            // A null parse result becomes an empty JalleDexConfig, so a posted success always
            // carries a non-null object.
            if (viewModel.jalleDexConfig == null) {
                viewModel.jalleDexConfig = JalleDexConfig()
            }
            LogUtil.i(viewModel.TAG, "加载视频特效配置 成功")
            liveData.postSuccess(viewModel.jalleDexConfig!!)
        } catch (e: Exception) {
            e.printStackTrace()
            liveData.postError(-1, e.message)
        }
    }
}
