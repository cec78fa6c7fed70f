/*
 * Holds process-wide Retrofit state in a companion object. createRetrofit builds the client from
 * baseUrl and from the tokenCallback value current at that moment. service then lazily creates
 * ApiService from that client. createRetrofit has to run before the first access to service, or
 * the null retrofit fails there. Once service exists, later rebuilds no longer affect it.
 */
package app.network

import android.util.Log
import com.syvavan.libcore.http.ApiTokenCallback
import com.syvavan.libcore.http.NetServiceCreator
import com.cynevel.lib.utils.LogUtil
import okhttp3.Interceptor
import retrofit2.Retrofit

abstract class NetRequest {

    companion object {
        var retrofit: Retrofit? = null
        var tokenCallback: ApiTokenCallback? = null

        /** The service's base address; set it before createRetrofit to reach another server. */
        var baseUrl = "https://api.videoclip.example"

        val service: ApiService by lazy(LazyThreadSafetyMode.NONE) {
            retrofit!!.create(ApiService::class.java)
        }

        fun createRetrofit() {
            val interceptors = mutableListOf<Interceptor>()
            Log.i("NetRequest","createRetrofit")
            // Full request and response bodies are logged only when LogUtil.sIsDebug is set.
            if (LogUtil.sIsDebug) {
                LogInterceptor(::logOkHttp).apply {
                    level = LogLevel.BODY
                }.also { interceptors.add(it) }
            }

            retrofit = NetServiceCreator.getRetrofit(
                baseUrl,
                ApiClientConfig(tokenCallback),
                interceptors
            )
        }

        private fun logOkHttp(msg: String) {
            LogUtil.i("OKHttp", "okHttp:$msg")
        }
    }
}
