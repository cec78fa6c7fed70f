/*
 * Hooks the HTTP client's request and response stages: requests pass through tokenCallback's
 * addHead, and responses pass through one LoginRedirectHandler that is handed this config.
 */
package app.network

import com.syvavan.libcore.http.ApiTokenCallback
import com.syvavan.libcore.http.RequestHandler
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * The handler around every call of the service: each request gets the headers that tokenCallback
 * adds, and each response goes on to LoginRedirectHandler, which calls toLogin when the server asks
 * for a new sign-in.
 */
class ApiClientConfig(val tokenCallback: ApiTokenCallback?) : RequestHandler {
    /**
     * Created once with the config, then reused for every response.
     */
    private val loginRedirect = LoginRedirectHandler(this)

    override fun onBeforeRequest(request: Request, chain: Interceptor.Chain): Request =
        tokenCallback?.addHead(request) ?: request

    override fun onAfterRequest(response: Response, chain: Interceptor.Chain): Response =
        loginRedirect.onAfterRequest(response, chain)
}
