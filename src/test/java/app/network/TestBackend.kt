/*
 * Keeps one backend server for the whole run and hands it out after pointing Global at the current
 * test's application.
 */
package app.network

import com.cynevel.lib.Global
import com.syvavan.backend.BackendStandIn
import org.robolectric.RuntimeEnvironment

/**
 * The backend stand-in of the test run, with NetRequest pointed at it. NetRequest builds its
 * service once a run, so every test uses this one server.
 */
object TestBackend {
    /**
     * lazy runs this once: it starts the server, sets NetRequest's base URL to it and then
     * rebuilds the service, so the service is built on that URL.
     */
    private val standIn: BackendStandIn by lazy {
        BackendStandIn().apply { start() }.also {
            NetRequest.baseUrl = it.url()
            NetRequest.createRetrofit()
        }
    }

    /** The stand-in, with the app's Global set to this test's application (debug on). */
    fun start(): BackendStandIn {
        Global.init(RuntimeEnvironment.getApplication(), true)
        return standIn
    }
}
