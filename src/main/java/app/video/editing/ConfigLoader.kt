/*
 * Sends the held params to checkUserPoint on NetRequest's shared service and returns that result.
 */
package app.video.editing

import app.network.ApiService
import app.network.NetRequest
import retrofit2.Retrofit

class ConfigLoader(val params: HashMap<String, String>) {

    suspend fun load(): Any? {
        val retrofit: Retrofit = NetRequest.retrofit!!
        val apiService = NetRequest.service
        return apiService.checkUserPoint(params)
    }
}
