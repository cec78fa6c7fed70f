/*
 * Sends the script JSON to the film content service; a null content throws before any request is
 * made.
 */
package app.shortvideo.coroutines

import app.network.NetRequest

class SubmitScriptCoroutine(private val content: String?) {
    suspend fun run() = NetRequest.service.generateFilmContent(content!!)
}
