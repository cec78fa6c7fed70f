/*
 * Submits a film work through the network service; first must be non-null, or the call throws.
 */
package app.shortvideo.coroutines

import app.network.NetRequest

suspend fun fetchWithParams(first: String?, second: String?, third: String?) =
    NetRequest.service.submitFilmWork(first!!, second, third)
