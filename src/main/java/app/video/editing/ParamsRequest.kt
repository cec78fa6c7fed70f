/*
 * Calling an instance sends its parameter map to checkUserPoint on the shared network service and
 * returns the wrapped CheckPointResp.
 */
package app.video.editing

import app.network.ApiService
import app.network.NetRequest
import com.syvavan.clip.module.bean.httpbean.CheckPointResp
import com.syvavan.libcore.http.bean.BaseModel

class ParamsRequest(private val params: HashMap<String, String>) {

    suspend operator fun invoke(): BaseModel<CheckPointResp> {
        val restfulApi: ApiService = NetRequest.service
        return restfulApi.checkUserPoint(params)
    }
}
