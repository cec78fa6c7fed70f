package app.jalledex.tasks

import app.network.NetRequest

/**
 * Submits [params] to the service and returns the raw response.
 */
class SubmitMapRequestJob(private val params: HashMap<String, String>) : BaseJob() {
    /**
     * Request exceptions propagate; params are sent unchanged.
     */
    override suspend fun onWork(): Any {
        return NetRequest.service.submitFilmTaskTts(params)
    }
}
