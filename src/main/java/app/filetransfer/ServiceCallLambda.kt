/*
 * Defines a suspend lambda with a CoroutineScope receiver whose only step is calling
 * LogUploader.uploadLogsAndCrashes().
 */
package app.filetransfer

import kotlinx.coroutines.CoroutineScope

val ServiceCallLambda: suspend CoroutineScope.() -> Unit = {
    LogUploader.uploadLogsAndCrashes()
}
