/*
 * Fetches one page of keyframe configuration from the network service, chosen by pageIndex.
 */
package app.video.editing

import app.network.NetRequest

/**
 * 按序号从网络获取配置。
 */
class FetchConfigByIndexTask(private val pageIndex: Int) {
    suspend operator fun invoke() =
        NetRequest.service.fetchKeyframesConfig(pageIndex)
}
