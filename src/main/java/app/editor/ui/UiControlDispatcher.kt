/*
 * Routes clicks on the DrawRect container to registered CoordinateMatchers, starting with the
 * VideoBlurController given at construction.
 */
package app.editor.ui

import com.syvavan.clip.module.view.DrawRectParentView

/**
 * 事件分发
 */
class UiControlDispatcher(
    private val drawRectContainer: DrawRectParentView,
    videoPlayUI: VideoBlurController
) {

    private val uiControls = ArrayList<CoordinateMatcher>()

    init {
        addUiControl(videoPlayUI)

        drawRectContainer.setOnClickListener {
            val x: Float = drawRectContainer.lastX
            val y: Float = drawRectContainer.lastY

            // Matchers are tried in insertion order with the container's last touch point; the
            // first match ends the loop.
            for (matcher in uiControls) {
                if (matcher.matches(x, y)) {
                    break
                }
            }
        }
    }

    fun addUiControl(uiControl: CoordinateMatcher) {
        if (uiControls.contains(uiControl)) return
        uiControls.add(uiControl)

    }

}
