/*
 * Requests one back-stack pop for each fragment the activity currently holds, on the UI thread,
 * and then can run a dismiss callback.
 */
package R

import androidx.fragment.app.FragmentActivity

class FragmentPopper(private val activity: FragmentActivity, private val dismissRunnable: Runnable) {

    fun popFragments(dismissOnly: Boolean) {
        activity.runOnUiThread { popAllFragments(activity, dismissOnly, dismissRunnable) }
    }

    companion object {
        fun popAllFragments(act: FragmentActivity, dismissOnly: Boolean, dismissRunnable: Runnable) {
            // Each pass queues one popBackStack, so three listed fragments request three pops.
            for (fragment in act.supportFragmentManager.fragments) {
                act.supportFragmentManager.popBackStack()
            }
            // The callback runs only when dismissOnly is true.
            if (dismissOnly) {
                dismissRunnable.run()
            }
        }
    }
}
