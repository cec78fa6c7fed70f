/*
 * Calls fetchFilterConfig with no arguments and returns its result directly.
 */
package app.video.editing

import app.network.NetRequest

class FetchDataLambda {
    suspend operator fun invoke() =
        NetRequest.service.fetchFilterConfig()
}
