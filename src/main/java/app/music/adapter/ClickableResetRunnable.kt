/*
 * Completes the timeline cells' tap debounce by restoring clickability once the posted delay runs.
 */
package app.music.adapter

import android.view.View

/**
 * Makes the view clickable again; posted after a tap that disabled it.
 */
class ClickableResetRunnable(private val view: View) : Runnable {
    override fun run() {
        view.isClickable = true
    }
}
