/*
 * Shows FrameDrawDialog on a bare AppCompatActivity and sets its two bars. Each bar's label must
 * follow its progress: a frame count with its unit for seekBar2, and seconds for seekBar3.
 * Clicking the confirm icon must leave the dialog no longer shown.
 */
package com.syvavan.clip.module.ui.videoeditingv2

import androidx.appcompat.app.AppCompatActivity
import com.syvavan.clip.module.ui.videoeditingv2.dialog.FrameDrawDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The frame-extraction dialog V2's FRAME_EXTRACTION opens: its bars label frames and interval, confirm closes it. */
@RunWith(RobolectricTestRunner::class)
class FrameDrawDialogTest {

    @Test
    fun barsShowTheirValuesAndConfirmCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = FrameDrawDialog(activity)
        dialog.show()
        val binding = dialog.viewBinding!!
        binding.seekBar2.progress = 5
        binding.seekBar3.progress = 3
        assertEquals("5帧", binding.tvFrame.text.toString())
        assertEquals("3s", binding.tvInterval.text.toString())
        binding.ivConfirm.performClick()
        assertFalse(dialog.isShow())
    }
}
