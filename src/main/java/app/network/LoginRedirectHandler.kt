/*
 * Inspects each successful HTTP response, and when its JSON envelope has code "9999" it calls
 * config.tokenCallback?.toLogin(). The request passes through unchanged, and the same response
 * object is always returned.
 */
package app.network

import com.syvavan.libcore.http.RequestHandler
import com.syvavan.libcore.http.bean.BaseModel
import com.syvavan.clip.module.http.BaseModelTypeToken
import com.hjq.gson.factory.GsonFactory
import com.cynevel.lib.utils.LogUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.nio.charset.Charset

class LoginRedirectHandler(private val config: ApiClientConfig) : RequestHandler {

    override fun onBeforeRequest(request: Request, chain: Interceptor.Chain): Request {
        return request
    }

    override fun onAfterRequest(response: Response, chain: Interceptor.Chain): Response {
        if (response.isSuccessful) {
            val responseBody = response.body
            val buffer = responseBody?.source()
            LogUtil.i("NetProviderImp", "source = $buffer")
            // Pulls the whole body into the source's buffer so that the copy below sees all of it.
            buffer?.request(Long.MAX_VALUE)
            // Reads from a clone of the buffer, so the original body stays unconsumed for whoever
            // receives the returned response.
            val readString = buffer?.buffer?.clone()?.readString(Charset.forName("UTF-8"))
            try {
                val fromJson = GsonFactory.getSingletonGson().fromJson<BaseModel<Any>>(readString, BaseModelTypeToken().type)
                if (fromJson.code == "9999") {
                    config.tokenCallback?.toLogin()
                }
            } catch (e: Exception) {
            }
        }
        return response
    }
}
