package app.jalledex.tasks

import app.network.ApiService
import app.network.NetRequest

/**
 * 网络请求任务
 */
internal class PostParamsRequest(
    private val params: HashMap<String, String>,
) {

    suspend fun run(): Any? {
        val apiService: ApiService = NetRequest.service
        // The raw response is returned untyped; callers must cast it themselves.
        return apiService.checkUserPoint(params)
    }
}
