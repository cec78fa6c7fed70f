/*
 * Calls fetchWorkInfo with the given key and returns its result.
 */
package app.video.editing

import app.network.NetRequest

class FetchByPathLambda(private val key: String) {
    suspend operator fun invoke() =
        NetRequest.service.fetchWorkInfo(key)
}
