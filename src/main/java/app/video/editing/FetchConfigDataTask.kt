/*
 * Fetches the clip configuration; DownloadBackgroundImagesTask makes this same service call.
 */
package app.video.editing

import app.network.NetRequest

/**
 * 从网络获取素材配置。
 * 返回 BaseModel<OtherMaterialInfo>。
 */
class FetchConfigDataTask {
    suspend operator fun invoke() = NetRequest.service.fetchClipConfig()
}
