/*
 * Fetches work information from the network service for the given key.
 */
package app.video.editing

import app.network.NetRequest

/**
 * 通过 key 从服务端获取数据。
 */
class FetchConfigByKeyTask(private val key: String) {
    suspend operator fun invoke() =
        NetRequest.service.fetchWorkInfo(key)
}
