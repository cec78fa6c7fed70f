package app.jalledex.tasks

import app.network.NetRequest

/**
 * Sends [params] to the rewrite endpoint and returns the raw response.
 */
class QueryMapRequestJob(private val params: HashMap<String, String>) : BaseJob() {
    /**
     * Request exceptions propagate; params are sent unchanged.
     */
    override suspend fun onWork(): Any {
        return NetRequest.service.rewriteFilmTask(params)
    }
}
