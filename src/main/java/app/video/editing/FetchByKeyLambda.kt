/*
 * Calls fetchWorkPoint with the given key and returns its result.
 */
package app.video.editing

import app.network.NetRequest

class FetchByKeyLambda(private val key: String) {
    suspend operator fun invoke() = NetRequest.service.fetchWorkPoint(key)
}
