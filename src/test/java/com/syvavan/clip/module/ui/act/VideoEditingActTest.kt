package com.syvavan.clip.module.ui.act

import android.content.Intent
import android.os.Looper
import app.network.TestBackend
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.meicam.sdk.NvsStreamingContext
import com.syvavan.clip.module.R
import com.google.gson.Gson
import com.syvavan.clip.module.bean.CartoonDraft
import android.widget.Button
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class VideoEditingActTest {
    private val story = """[{"text":"A fox wakes at dawn."},{"text":"It crosses the frozen river."},{"text":"Home at last, it sleeps."}]"""

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** The editor as VideoEditPlugin's "EditMethod" starts it, on a work the backend stand-in holds, once its preview is built. */
    private fun openEditor(): VideoEditingAct {
        val taskId = TestBackend.start().createWork(mapOf("generateType" to "1", "sentences" to story))
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoEditingAct::class.java)
            .putExtra("channel_info_key", ChannelInfo("token", taskId))
        val act = Robolectric.buildActivity(VideoEditingAct::class.java, intent).setup().get()
        idleUntil { act.hasVideoTrack }
        return act
    }

    /** Taps the bottom menu's item of [key] (an OperationType value). */
    private fun VideoEditingAct.tapMenu(key: String) {
        val index = mViewModel.bottomMenuList(draftBean.generateType).indexOfFirst { it.key == key }
        mBinding.rvBottomMenu.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        app.util.lastClickTime = 0L
        mBinding.rvBottomMenu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The editor scales the app's display metrics to its design width; later tests get them back. */
    private val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics.let { android.util.DisplayMetrics().apply { setTo(it) } }

    @After
    fun restoreSharedState() {
        RuntimeEnvironment.getApplication().resources.displayMetrics.setTo(metrics)
        // the debounced and multi-tap clicks keep their last time app-wide
        app.util.lastClickTime = 0L
        app.transition.MultiClickHelper.clickCount = 0
    }

    @After
    fun closeDatabase() {
        Executors.newSingleThreadExecutor().submit { CartoonDraftRepository.instance?.database?.close() }.get()
        CartoonDraftRepository.instance = null
        // the music dialog opens the app's other Room database
        com.syvavan.clip.module.widget.textwatermark.VideoDatabase.instance?.close()
        com.syvavan.clip.module.widget.textwatermark.VideoDatabase.instance = null
    }

    @Test
    fun theWorkOpensWithItsClipsAndSubtitlesOnTheTimeline() {
        val act = openEditor()
        val track = act.mTimeline.getVideoTrackByIndex(0)!!
        assertEquals(3, track.clipCount)
        assertEquals(listOf("A fox wakes at dawn.", "It crosses the frozen river.", "Home at last,", "it sleeps."), act.srtAdapter.getItems().map { it.srt.text })
        assertEquals("A fox wakes at dawn.", act.mTimeline.firstCaption!!.text)
    }

    @Test
    fun playThenPauseRunsTheEngine() {
        val act = openEditor()
        act.mBinding.ivPlay.performClick()
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK, act.mStreamingContext.streamingEngineState)
        app.util.lastClickTime = 0L
        act.mBinding.ivPlay.performClick()
        assertFalse(act.isPlaying)
        assertTrue(act.mStreamingContext.streamingEngineState != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK)
    }

    @Test
    fun exportAndFullScreenStartTheirScreensWithTheDraft() {
        val act = openEditor()
        act.mBinding.btnExport.performClick()
        val export = shadowOf(act).nextStartedActivity
        assertEquals(VideoExportActivity::class.java.name, export.component!!.className)
        assertEquals(act.mViewModel.channelInfo.taskId, export.getStringExtra("bundle_key"))
        assertTrue(export.getBooleanExtra("bundle_key3", false))
        app.util.lastClickTime = 0L
        act.mBinding.ivFull.performClick()
        val preview = shadowOf(act).nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(act.mViewModel.draftId, preview.getLongExtra("bundle_key2", -1))
    }

    @Test
    fun leavingAsksToSaveAndSavesTheDraft() {
        val act = openEditor()
        act.draftBean.title = "A fox"
        act.currentFilter = "A fox"
        act.mBinding.ivBack.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        dialog.findViewById<android.view.View>(R.id.btnConfirm).performClick()
        idleUntil { act.isFinishing }
        val stored = Executors.newSingleThreadExecutor().submit<CartoonDraft> {
            Gson().fromJson(CartoonDraftRepository.getInstance().findByTaskId(act.mViewModel.channelInfo.taskId).draft, CartoonDraft::class.java)
        }.get()
        assertEquals("A fox", stored.title)
    }

    @Test
    fun fiveTapsOnTheTitleBarOpenTheDebugDialog() {
        val act = openEditor()
        repeat(5) { act.mBinding.layoutTitle.performClick() }
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun mirrorFlipsTheClipAtThePlayhead() {
        val act = openEditor()
        act.tapMenu("MIRROR")
        assertTrue(act.imgAdapter.clipList[0].isMirror)
        assertEquals("Transform 2D", act.mTimeline.getVideoTrackByIndex(0)!!.getClipByIndex(0).getRawFxByIndex(0).builtinVideoFxName)
    }

    @Test
    fun redrawOpensTheWholeImageRedrawScreen() {
        val act = openEditor()
        act.tapMenu("REPAINT")
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.llRedrawImage).performClick()
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(NewRedrawActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1234567, started.requestCode)
        assertEquals(act.mViewModel.channelInfo.taskId, started.intent.getStringExtra("bundle_key3"))
    }

    @Test
    fun aNewTitleGoesOnThePreviewAndUndoRedoStepThroughIt() {
        val act = openEditor()
        act.tapMenu("TITLE")
        val screen = act.window.decorView
        screen.findViewById<android.widget.EditText>(R.id.edt).setText("A fox")
        app.util.lastClickTime = 0L
        screen.findViewById<android.view.View>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("A fox", act.titleCaption!!.text)
        assertEquals("A fox", act.draftBean.title)
        repeat(2) {
            app.util.lastClickTime = 0L
            act.mBinding.imgCancelPre.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("", act.currentFilter)
        app.util.lastClickTime = 0L
        act.mBinding.imgCancelNext.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("A fox", act.currentFilter)
    }

    @Test
    fun editingASubtitleSplitsItIntoItsLines() {
        val act = openEditor()
        act.tapMenu("CAPTION")
        val screen = act.window.decorView
        screen.findViewById<android.widget.EditText>(R.id.edt).setText("A red fox\nwakes at dawn.")
        app.util.lastClickTime = 0L
        screen.findViewById<android.view.View>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("A red fox", "wakes at dawn.", "It crosses the frozen river."), act.srtAdapter.getItems().take(3).map { it.srt.text })
        assertEquals("A red fox", act.draftBean.srtList[0].srt.text)
    }

    @Test
    fun mergingTheFirstImageRightJoinsItWithTheNext() {
        val act = openEditor()
        val secondEnd = act.imgAdapter.clipList[1].end
        act.tapMenu("MERGE")
        act.window.decorView.findViewById<android.view.View>(R.id.img_merge_backward).performClick()
        act.window.decorView.findViewById<android.view.View>(R.id.text_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, act.imgAdapter.clipList.size)
        assertEquals(secondEnd, act.imgAdapter.clipList[0].end, 0.0)
        assertEquals(2, act.mTimeline.getVideoTrackByIndex(0)!!.clipCount)
    }

    @Test
    fun aTransitionGoesBetweenTheFirstImageAndTheNext() {
        val act = openEditor()
        act.tapMenu("TRANSITION")
        val scenes = act.window.decorView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        shadowOf(Looper.getMainLooper()).idle()
        scenes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        act.window.decorView.findViewById<android.view.View>(R.id.text_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, act.imgAdapter.clipList[0].scene)
        assertNotNull(act.mTimeline.getVideoTrackByIndex(0)!!.getTransitionBySourceClipIndex(0))
    }

    @Test
    fun aKeyframeGroupIsStoredForTheWorkAndPutOnTheImages() {
        val act = openEditor()
        act.tapMenu("KEYFRAME")
        val screen = act.window.decorView
        screen.findViewById<android.view.View>(R.id.tv_loop_effect).performClick()
        screen.findViewById<android.view.View>(R.id.frame_tick).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val stored = com.tencent.mmkv.MMKV.defaultMMKV().decodeString("effectId_" + act.draftBean.taskId)
        // the loop tab's first group, pairZero (1, 0), cycles over the three images
        assertEquals("1", stored)
        assertEquals(listOf(1, 0, 1), act.imgAdapter.clipList.map { it.effect })
    }

    @Test
    fun theCoverCellOpensTheCoverScreenWithTheCanvasRatio() {
        val act = openEditor()
        act.mBinding.rvImgtimeline.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.img_header).performClick()
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(SettingCoverAct::class.java.name, started.intent.component!!.className)
        assertEquals(123456, started.requestCode)
        assertTrue(act.canvasWidth > 0)
        assertEquals(act.canvasWidth, started.intent.getIntExtra("rateWidth", 0))
        assertEquals(act.canvasHeight, started.intent.getIntExtra("rateHeight", 0))
    }

    @Test
    fun backgroundMusicOpensTheMusicDialog() {
        val act = openEditor()
        act.tapMenu("MUSIC")
        act.window.decorView.findViewById<android.view.View>(R.id.music_option_bgm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(act.supportFragmentManager.findFragmentByTag("MusicSetDialog"))
    }

    @Test
    fun theVoiceVolumeSliderSetsTheVoiceClipsGain() {
        val act = openEditor()
        act.tapMenu("VARIABLESPEED")
        ShadowDialog.getLatestDialog().findViewById<android.widget.SeekBar>(R.id.seekBar2).progress = 5
        // progress 5 is volume 5 / 10 * 4 = 2
        assertEquals(2f, act.audioTrack.getClipByIndex(0).volumeGain.leftVolume)
    }

    /** Picks the first entry of the filter popup that [menu] opens and confirms it. */
    private fun VideoEditingAct.pickFirstFilterOf(menu: String) {
        tapMenu(menu)
        val filters = window.decorView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        idleUntil { (filters.adapter?.itemCount ?: 0) > 1 }
        filters.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        window.decorView.findViewById<android.view.View>(R.id.text_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFilterPickedForTheImageAtThePlayheadStaysOnIt() {
        val act = openEditor()
        act.pickFirstFilterOf("FILTERS")
        assertNotNull(act.imgAdapter.clipList[0].filter)
        assertEquals(null, act.imgAdapter.clipList[1].filter)
    }

    @Test
    fun aSpecialEffectPickedStaysOnTheImage() {
        val act = openEditor()
        act.pickFirstFilterOf("SPECIALEFFECTS")
        assertNotNull(act.imgAdapter.clipList[0].specialEffect)
    }

    @Test
    fun aBorderPickedStaysOnTheImage() {
        val act = openEditor()
        act.pickFirstFilterOf("BORDER")
        assertNotNull(act.imgAdapter.clipList[0].border)
    }
}
