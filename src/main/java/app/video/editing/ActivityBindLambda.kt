/*
 * Requests media permissions for the held activity, passing the held Boolean continuation wrapped
 * in a ResumeCallback.
 */
package app.video.editing

import androidx.fragment.app.FragmentActivity
import app.filetransfer.PermissionHelper
import kotlin.coroutines.Continuation

class ActivityBindLambda(
    private val activity: FragmentActivity,
    private val continuation: Continuation<Boolean>
) {

    suspend fun run() {
        PermissionHelper.requestMediaPermissions(activity, ResumeCallback(continuation))
    }
}
