/*
 * Provides a showMessage entry point that builds a CaptionFactoryBuilder instance.
 */
package app.clip.glue

import app.subtitle.CaptionFactoryBuilder

object MessageUtils {
    fun showMessage(message: String) {
        CaptionFactoryBuilder()
    }
}
