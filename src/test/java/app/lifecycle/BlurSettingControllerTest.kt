/*
 * Drives BlurSettingController on a real activity. The controller inflates the blur panel from a
 * ViewStubProxy, reports mode, strength and quantity through onValueChanged, and reports closing
 * through onVisibilityChanged. The test shows the panel, picks the blur option, moves the strength
 * bar and then pauses the screen, expecting the panel hidden and reported closed without
 * confirmation.
 */
package app.lifecycle

import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewStubProxy
import com.syvavan.clip.module.R
import com.syvavan.clip.module.databinding.DialogLoadingBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlurSettingControllerTest {
    @Test
    fun thePanelSetsModeAndStrengthAndClosesUnconfirmedWhenTheScreenPauses() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        val stub = ViewStub(activity).apply { layoutResource = R.layout.dialog_blur_setting }
        activity.setContentView(FrameLayout(activity).apply { addView(stub) })
        // the screen's binding holds the stub's proxy, as a generated data binding does
        val proxy = ViewStubProxy(stub).apply { setContainingBinding(DialogLoadingBinding.inflate(activity.layoutInflater)) }
        // The activity is handed over so the controller can react to the screen's pause at the end
        // of the test.
        val controller = BlurSettingController(proxy, activity)
        val changes = mutableListOf<Triple<Int, Int, Int>>()
        val closed = mutableListOf<Boolean>()
        controller.onValueChanged = { mode, strength, quantity -> changes.add(Triple(mode, strength, quantity)) }
        controller.onVisibilityChanged = { closed.add(it) }

        controller.show()
        // The binding exists only after show() has inflated the stub, so it is read after that
        // call.
        val binding = controller.binding!!
        // Picking the blur option reveals the quantity row and sets the mode that later arrives as
        // 1 in the first slot of each Triple.
        binding.lvBlur.performClick()
        assertEquals(View.VISIBLE, binding.llQuantity.visibility)
        binding.sbStrength.progress = 80
        assertEquals("80", binding.tvStrengthValue.text.toString())
        // The quantity, 50, is a value the test never touched, so it is the panel's starting
        // quantity.
        assertEquals(Triple(1, 80, 50), changes.last())

        screen.pause()
        assertEquals(View.GONE, binding.root.visibility)
        // Exactly one false: the pause hides the panel once and reports it closed without
        // confirmation.
        assertEquals(listOf(false), closed)
    }
}
