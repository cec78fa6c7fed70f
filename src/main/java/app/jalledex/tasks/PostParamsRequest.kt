/*
 * Sends the given parameters to the shared service's checkUserPoint call and returns its response.
 * Nothing is caught, so errors reach the caller.
 */
package app.jalledex.tasks

import app.network.ApiService
import app.network.NetRequest
import com.syvavan.clip.module.bean.httpbean.CheckPointResp
import com.syvavan.libcore.http.bean.BaseModel

/**
 * 网络请求任务
 */
internal class PostParamsRequest(
    private val params: HashMap<String, String>,
) {

    suspend fun run(): BaseModel<CheckPointResp> {
        val apiService: ApiService = NetRequest.service
        return apiService.checkUserPoint(params)
    }
}
