/*
 * Counts rapid taps in state shared by every view that uses it and fires the callback on a long
 * enough burst.
 */
package app.transition

import android.os.SystemClock
import android.view.View

object MultiClickHelper {
    var lastClickTime: Long = 0
    var clickCount = 0

    fun handleClick(onMultiClick: () -> Unit, view: View) {
        val currentTime = SystemClock.elapsedRealtime()
        // Five taps, each within 500 ms of the one before, bring the count to 4; the next tap then
        // fires with no time check and resets the count.
        if ((currentTime - lastClickTime < 500) && clickCount < 4) {
            clickCount++
        } else if (clickCount == 4) {
            clickCount = 0
            onMultiClick()
        } else {
            clickCount = 0
        }
        lastClickTime = currentTime
    }

    fun setOnMultiClickListener(onMultiClick: () -> Unit, view: View) {
        view.setOnClickListener {
            handleClick(onMultiClick, it)
        }
    }
}
