package app.video.editing

import app.network.NetRequest

// 按 key 查询 txt2img 结果的挂起任务，直接返回接口响应。
internal class FetchStringCoroutine(private val key: String) {
    /**
     * Each call sends a new request; nothing is cached.
     */
    suspend operator fun invoke() =
        NetRequest.service.fetchTxt2ImgResult(key)
}
