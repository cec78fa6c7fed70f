package app.landalix

import app.network.NetRequest
import java.util.HashMap

/**
 * The request runs only when the returned lambda is invoked, once per call.
 */
fun fetchParams(params: HashMap<String, Any>): suspend () -> Any? = {
    NetRequest.apiService.audioToText(params)
}
