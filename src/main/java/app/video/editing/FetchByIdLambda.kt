/*
 * Calls fetchKeyframesConfig with the resource id and returns its result.
 */
package app.video.editing

import app.network.NetRequest

class FetchByIdLambda(private val resourceId: Int) {
    suspend operator fun invoke() =
        NetRequest.service.fetchKeyframesConfig(resourceId)
}
