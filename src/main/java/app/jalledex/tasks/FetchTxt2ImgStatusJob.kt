package app.jalledex.tasks

import com.syvavan.libcore.http.bean.BaseModel
import com.syvavan.clip.module.bean.httpbean.WorksInfoResp

import app.network.NetRequest
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResp

/**
 * Requests the work info for the task id of [resp] and returns the response.
 */
class FetchTxt2ImgStatusJob(private val resp: Txt2ImgResp) : BaseJob() {
    /**
     * Exceptions from the request are not caught; they reach the caller.
     */
    override suspend fun onWork(): BaseModel<WorksInfoResp> {
        return NetRequest.service.fetchWorkInfo(resp.taskId)
    }
}
