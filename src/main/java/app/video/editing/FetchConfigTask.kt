/*
 * Fetches the filter configuration from the network service and returns the response.
 */
package app.video.editing

import app.network.NetRequest

/**
 * 从网络获取配置。
 */
class FetchConfigTask {
    suspend operator fun invoke() =
        NetRequest.service.fetchFilterConfig()
}
