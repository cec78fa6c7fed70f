/*
 * Argument-free hook; the implementer decides which lists redraw and how.
 */
package app.editor2

/**
 * Asks the subtitle style panel's lists to redraw after a style value changed.
 */
interface RefreshCallback {
    fun onRefresh()
}
