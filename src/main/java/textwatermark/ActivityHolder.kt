/*
 * Holds one Activity reference, fixed at construction.
 */
package textwatermark

import android.app.Activity

class ActivityHolder(act: Activity) {
	val activity: Activity  = act
}
