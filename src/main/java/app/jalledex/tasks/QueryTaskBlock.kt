package app.jalledex.tasks

import app.network.NetRequest

class QueryTaskBlock(
    private val taskId: String,
) {
    /**
     * Returns the fetchWorkInfo response for taskId; errors propagate to the caller.
     */
    suspend operator fun invoke() = NetRequest
        .service
        .fetchWorkInfo(taskId)
}
