package app.video.editing

import app.network.ApiService
import app.network.NetRequest

class ParamsRequest(private val params: HashMap<String, String>) {

    /**
     * Sends the params map unchanged to checkUserPoint and returns its raw result.
     */
    suspend operator fun invoke(): Any? {
        val restfulApi: ApiService = NetRequest.service
        return restfulApi.checkUserPoint(params)
    }
}
