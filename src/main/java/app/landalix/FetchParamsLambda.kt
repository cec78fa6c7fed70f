/*
 * Defers an audioToText request with these params until the returned lambda runs.
 */
package app.landalix

import app.network.NetRequest
import java.util.HashMap

fun fetchParams(params: HashMap<String, String>): suspend () -> Any? = {
    NetRequest.service.audioToText(params)
}
