package app.jalledex.tasks

import com.syvavan.libcore.http.bean.BaseModel
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResp

import app.network.NetRequest

/**
 * Sends [params] to the rewrite endpoint and returns the raw response.
 */
class QueryMapRequestJob(private val params: HashMap<String, String>) : BaseJob() {
    /**
     * Request exceptions propagate; params are sent unchanged.
     */
    override suspend fun onWork(): BaseModel<Txt2ImgResp> {
        return NetRequest.service.rewriteFilmTask(params)
    }
}
