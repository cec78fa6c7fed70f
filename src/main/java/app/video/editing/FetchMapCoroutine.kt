/*
 * Suspend wrapper: invoking it sends the parameter map to createTxt2Img and returns that response.
 */
package app.video.editing

import app.network.NetRequest

// 以参数表创建 txt2img 任务的挂起任务，直接返回接口响应。
internal class FetchMapCoroutine(private val params: HashMap<String, String>) {
    suspend operator fun invoke() =
        NetRequest.service.createTxt2Img(params)
}
