/*
 * Checks DragDrawRectUI.computeOffset against DrawRect corners inside a 1000×800 view. A frame
 * fully inside gives null, and a frame past the edges gives the offset that brings it back.
 */
package app.collections

import android.graphics.PointF
import org.robolectric.RuntimeEnvironment
import com.syvavan.clip.module.view.DrawRect
import com.syvavan.clip.module.view.FyLiveWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DragDrawRectUITest {

    @Test
    fun computeOffsetPullsAFrameBackInsideTheView() {
        val context = RuntimeEnvironment.getApplication()
        val drawRect = DrawRect(context)
        // The DrawRect is sized by layout alone, with no measure pass.
        drawRect.layout(0, 0, 1000, 800)
        val ui = DragDrawRectUI(drawRect, FyLiveWindow(context))

        // The frame spans 100 to 500 by 100 to 300, inside 1000×800, so no offset is needed.
        drawRect.setDrawRect(listOf(PointF(100f, 100f), PointF(100f, 300f), PointF(500f, 300f), PointF(500f, 100f)))
        assertNull(ui.computeOffset())

        // Past the right and bottom edges: pulled left by the overflow plus 20, and the y offset is
        // the bottom overflow plus 10.
        drawRect.setDrawRect(listOf(PointF(600f, 500f), PointF(600f, 830f), PointF(1030f, 830f), PointF(1030f, 500f)))
        val offset = ui.computeOffset()!!
        // The right edge at 1030 overflows by 30, and 30 + 20 gives −50.
        assertEquals(-50f, offset.x, 0f)
        // The bottom edge at 830 overflows by 30, and 30 + 10 gives +40, positive unlike x.
        assertEquals(40f, offset.y, 0f)
    }
}
