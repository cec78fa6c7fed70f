/*
 * Drives VideoSecondRationViewModel the way its screen does: it observes
 * plotExplanationListLiveData, feeds createNarrateData the SecondWork extras and waits until a
 * successful result has been stored. The rows the view model built are then checked against the
 * extras' three lines: the order of header and line entries, the texts, the voiceover flags, the
 * start of one line's clip and the total duration.
 */
package com.syvavan.clip.module.ui.secondreation

import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The second-creation view model as its screen drives it: FilmRecreateEdit's extras become the
 * narration's lines (createNarrateData). (hasData, the launcher's check, is tested through the
 * launcher in VideoSecondRationActivityTest.)
 */
@RunWith(RobolectricTestRunner::class)
class VideoSecondRationViewModelTest {

    @Test
    fun filmRecreateEditsExtrasBecomeTheNarrationsLines() {
        val vm = VideoSecondRationViewModel()
        var narration: PlayRecreateEdit? = null
        // Only a success result is kept, so an error state leaves narration null and the wait
        // below never sees it set.
        vm.plotExplanationListLiveData.observeForever { if (it.isSuccess) narration = it.data }
        vm.createNarrateData(SecondWork.extras())
        SecondWork.waitFor { narration != null }

        // One header per change of speaker, then its lines: Ann, Hello, Bob, Hi, Ann, Bye.
        val rows = narration!!.plotExplanation!!
        // Type 1 rows are speaker headers and type 0 rows carry a plotChild, so three speaker
        // changes give three header and line pairs.
        assertEquals(listOf(1, 0, 1, 0, 1, 0), rows.map { it.type })
        assertEquals(listOf("Hello", "Hi", "Bye"), rows.mapNotNull { it.plotChild?.text })
        // The narrator Ann's lines are the voiceover; the clip of "Hi" spans 1000..2000 ms of the video.
        assertEquals(listOf(true, false, true), rows.mapNotNull { it.plotChild?.isVoiceover })
        // rows[3] is the second line entry, "Hi", the one whose clip starts 1000 ms into the
        // video.
        assertEquals(1000L, rows[3].plotChild!!.videoData!!.trimIn)
        assertEquals(3000L, narration!!.duration)
    }
}
