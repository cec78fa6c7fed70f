/*
 * Robolectric tests for the editor's popups, dialogs and subtitle timeline adapter, each built on
 * one AppCompatActivity. A test clicks or moves the panel's views and checks what reaches the
 * listener or callback it passed in. XPopup popups go through show, which displays them and then
 * lays them out, while dialogs use their own show and are reached through viewBinding. layOut
 * measures the root view at a fixed 1080×1920 between two looper idles, so RecyclerViews bind
 * their rows before itemAt looks a row up by adapter position. Lists and toasts that arrive
 * asynchronously are awaited with a local idleUntil that, unlike redraw.idleUntil, does not assert
 * when it ends.
 */
package com.syvavan.clip.module.widget

import R.CacheConfig
import R.ColorResources
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clip.ui.VolumeListener
import app.editor2.OnFilterConfigListener
import app.editor2.OnFontInfoSelectedListener
import app.editor2.OnFontStyleListener
import app.editor2.OnIntValueListener
import app.editor2.OnSizeChangeListener
import app.editor2.OnStringConfirmListener
import app.editor2.OnSceneSelectListener
import app.music.adapter.CaptionListener
import app.network.TestBackend
import app.music.adapter.SrtTimelineAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.syvavan.clip.module.R
import com.meicam.sdk.NvsStreamingContext
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.bean.MultiColorInfo
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.bean.Srt
import com.qiwu.app.base.dialog.OnDialogConfirmListener
import com.syvavan.clip.module.ui.dialog.BackgroundSettingDialog
import com.syvavan.clip.module.ui.dialog.ConfirmCancelDialog
import com.syvavan.clip.module.ui.dialog.ConfirmationDialog
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.dialog.VideoVolumeAdjustmentDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PanelsTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh, resumed
     * activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The popup is returned with its own type, so callers can call findViewById on it directly.
     */
    private fun <T : BasePopupView> show(popup: T): T {
        XPopup.Builder(activity).asCustom(popup).show()
        layOut(popup)
        return popup
    }

    private fun layOut(view: View) {
        // The first idle runs what show posted, attaching the popup's views to the window.
        shadowOf(Looper.getMainLooper()).idle()
        // An exact size gives RecyclerViews room to create their rows; without a layout pass no
        // view holders exist.
        view.rootView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.rootView.layout(0, 0, 1080, 1920)
        // The second idle runs whatever the layout pass posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idleUntil(done: () -> Boolean) {
        // This waits at most 10 s and returns silently on timeout, so the assertion that follows
        // reports the failure.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, and the
     * !! then throws.
     */
    private fun RecyclerView.itemAt(position: Int): View {
        layOut(this)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun musicPopupHandsTheMusicOptionToItsCaller() {
        // -1 marks that no option has been reported yet.
        var picked = -1
        val popup = show(MusicPopup(activity) { picked = it })
        popup.findViewById<View>(R.id.music_option_bgm).performClick()
        assertEquals(0, picked)
    }

    @Test
    fun returnPromptConfirmCallsBackAndCancelDoesNot() {
        var confirmed = 0
        val dialog = ReturnPromptDialog(activity)
        dialog.onConfirmClickListener = { confirmed++ }
        dialog.show()
        // Cancel must leave the count at 0; the dialog is then shown again before confirm is
        // clicked.
        dialog.viewBinding!!.btnCancel.performClick()
        assertEquals(0, confirmed)
        dialog.show()
        dialog.viewBinding!!.btnConfirm.performClick()
        assertEquals(1, confirmed)
    }

    @Test
    fun volumeBarsReportAndStoreTheGains() {
        val gains = mutableListOf<Pair<String, Float>>()
        // The first constructor argument is passed as null here.
        val dialog = VideoVolumeAdjustmentDialog(null, activity)
        dialog.onVolumeChangeListener = object : VolumeListener {
            override fun setAudioVolume2(volume: Float) { gains += "sound" to volume }
            override fun setVideoBgmVolume2(volume: Float) { gains += "bgm" to volume }
        }
        dialog.show()
        // Setting progress in code fires the SeekBar's change listener, so each assignment reports
        // one gain: seekBar2 reports through setAudioVolume2 and seekBar3 through
        // setVideoBgmVolume2.
        dialog.viewBinding!!.seekBar2.progress = 5
        dialog.viewBinding!!.seekBar3.progress = 10
        assertEquals(listOf("sound" to 2f, "bgm" to 4f), gains)
        // The gains are also written to CacheConfig; the bgm volume is read back with an empty
        // key.
        assertEquals(2f, CacheConfig.getSoundVolume())
        assertEquals(4f, CacheConfig.getBgmVolume(""))
    }

    @Test
    fun scenePopupReportsThePickedScene() {
        var reported: Pair<Boolean, Int>? = null
        val popup = show(ScenePopup(activity, 0, object : OnSceneSelectListener {
            override fun onSceneSelected(applyToAll: Boolean, scene: Int) { reported = applyToAll to scene }
        }))
        // Row 2 is tapped first, and the listener's values are checked only after text_confirm is
        // clicked.
        popup.findViewById<RecyclerView>(R.id.recycler).itemAt(2).performClick()
        popup.findViewById<View>(R.id.text_confirm).performClick()
        assertEquals(false to 2, reported)
    }

    @Test
    fun subtitleStylePanelReportsColourBorderAndText() {
        val styles = mutableListOf<FontStyle>()
        var confirmedText: String? = null
        val popup = show(SrtStyleNewPopup(activity, "tip", "old", OnStringConfirmListener { confirmedText = it },
            null, emptyList(), OnFontInfoSelectedListener { }, FontStyle("#FFFFFF", null, null, null, null, 0, 1),
            OnFontStyleListener { styles += it }, 48, object : OnSizeChangeListener {
                override fun onSizeSelected(index: Int) {}
                override fun onSizeChanged(index: Int) {}
                override fun onAlphaChanged(index: Int) {}
            }, ""))
        // the preset styles are listed; one tapped is reported
        popup.findViewById<RecyclerView>(R.id.recycler_style).itemAt(1).performClick()
        assertEquals(ColorResources.fontStyles[1].fontColor, styles.last().fontColor)
        // Colour row 3 yields panelColors[2], so the rows of the colour list sit one position
        // ahead of the panelColors indices.
        popup.findViewById<RecyclerView>(R.id.recycler_color).itemAt(3).performClick()
        assertEquals(ColorResources.panelColors[2], styles.last().fontColor)
        // Border progress 3 reports borderWidth 4, and the colour picked earlier is carried into
        // that new style.
        popup.findViewById<SeekBar>(R.id.seek_bar_border).progress = 3
        assertEquals(4, styles.last().borderWidth)
        assertEquals(ColorResources.panelColors[2], styles.last().fontColor)

        popup.findViewById<EditText>(R.id.edt).setText("new caption")
        // On confirm, the listener receives the EditText's current text rather than the initial
        // "old".
        popup.findViewById<View>(R.id.confirm).performClick()
        assertEquals("new caption", confirmedText)
    }

    @Test
    fun subtitleTimelineClickSelectsTheItemAndTellsTheEditor() {
        val clicked = mutableListOf<CartoonTimelineItem?>()
        var editorTold = false
        val adapter = SrtTimelineAdapter(activity) { clicked += it }
        adapter.listener = object : CaptionListener {
            override fun onStartEdit() {}
            override fun onSubtitleItemClick() { editorTold = true }
            override fun onImageSelectionCleared() {}
            override fun onTrackUpdate() {}
            override fun onSubtitleVisibilityChanged(visibility: Boolean) {}
            override fun onPreviewRefresh() {}
        }
        // There are two consecutive items: the first spans 0 to 1000 ms and the second 1000 to
        // 2000 ms.
        val items = listOf(CartoonTimelineItem("a", 0.0, 1000.0, Srt(0.0, 1000.0, "first")),
            CartoonTimelineItem("b", 1000.0, 2000.0, Srt(1000.0, 2000.0, "second")))
        adapter.setItems(items)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        list.adapter = adapter
        activity.setContentView(list)
        // Adapter position 2 holds items[1], and selectedIndex reports the adapter position, not
        // the index in items.
        val row = list.itemAt(2) as android.view.ViewGroup
        val srtView = row.findViewById<android.view.ViewGroup>(R.id.linear_srt).getChildAt(0)
        srtView.performClick()
        assertEquals(2, adapter.selectedIndex)
        assertTrue(adapter.hasSelection)
        assertEquals(listOf(items[1]), clicked)
        assertTrue(editorTold)
        // Once selected, the subtitle view is no longer clickable.
        assertFalse(srtView.isClickable)
    }

    @Test
    fun mergePopupReportsTheDirection() {
        val values = mutableListOf<Int>()
        val popup = show(MergePopup(activity, OnIntValueListener { values += it }))
        popup.findViewById<View>(R.id.img_merge_forward).performClick()
        popup.findViewById<View>(R.id.img_merge_backward).performClick()
        // Forward reports 0 and backward reports 1, in click order.
        assertEquals(listOf(0, 1), values)
    }

    @Test
    fun alterPopupRunsItsActionOnlyOnConfirm() {
        var ran = 0
        // Each button is clicked on its own popup instance, and cancel on the first must not run
        // the action.
        var popup = show(AlterPopup(activity, Runnable { ran++ }))
        popup.findViewById<View>(R.id.txt_cancel).performClick()
        popup = show(AlterPopup(activity, Runnable { ran++ }))
        popup.findViewById<View>(R.id.txt_confirm).performClick()
        // Idling lets anything the confirm click posted to the main looper run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ran)
    }

    @Test
    fun confirmDialogsCallTheirCallbacks() {
        val events = mutableListOf<String>()
        val dialog = ConfirmCancelDialog(activity)
        dialog.setOnDialogConfirmListener(object : OnDialogConfirmListener<String> {
            override fun onConfirm(t: String) { events += "confirm" }
            override fun onCancel() { events += "cancel" }
        })
        dialog.show()
        // The dialog is shown again between clicks, so cancel and confirm each reach the same
        // listener once.
        dialog.viewBinding!!.cancelButton.performClick()
        dialog.show()
        dialog.viewBinding!!.confirmButton.performClick()
        val confirmation = ConfirmationDialog(activity, "delete?") { events += "confirmed" }
        confirmation.show()
        assertEquals("delete?", confirmation.viewBinding!!.txtTip.text.toString())
        confirmation.viewBinding!!.txtConfirm.performClick()
        assertEquals(listOf("cancel", "confirm", "confirmed"), events)
    }

    @Test
    fun filterPopupHandsThePickToItsListenerAndAnUnlicensedPackageFailsToInstall() {
        // The filter list is loaded from the backend started here.
        TestBackend.start()
        val configs = mutableListOf<Triple<FilterConfig, Boolean, Boolean?>>()
        val popup = show(FilterPopup(activity, NvsStreamingContext.getInstance(), null, 1,
            OnFilterConfigListener { config, all, intensity -> configs += Triple(config, all, intensity) }))
        val list = popup.findViewById<RecyclerView>(R.id.recycler)
        // The list fills asynchronously, so the wait ends once more than one row is present.
        idleUntil { (list.adapter?.itemCount ?: 0) > 1 }
        // "no filter" and the stand-in's three filters of type 1
        assertEquals(4, list.adapter!!.itemCount)
        list.itemAt(0).performClick()
        // single() also checks that the tap on row 0 produced the only call so far, with an empty
        // filter name.
        assertEquals("", configs.single().first.name)

        // A real package comes without a licence, so it is not installed and nothing is handed on.
        list.itemAt(1).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // Either of the two toast texts passes, whichever one the failed package shows.
        assertTrue(ShadowToast.getTextOfLatestToast() in listOf("资源下载失败，请重试", "资源包安装失败"))
        // The size stays 1, so the failed package never reached the listener.
        assertEquals(1, configs.size)

        popup.findViewById<View>(R.id.text_confirm).performClick()
        // Confirm reports the pick still held, with the empty name, false as the second value and
        // true as the third.
        assertEquals(Triple("", false, true), configs.last().let { Triple(it.first.name, it.second, it.third) })
    }

    @Test
    fun canvasColourPickReachesTheBackgroundDialogsListener() {
        val picked = mutableListOf<Pair<MultiColorInfo, Boolean>>()
        val dialog = BackgroundSettingDialog(activity)
        dialog.onClickColorListener = { color, all -> picked += color to all }
        dialog.show()
        // Clicking the canvas colour row opens a further dialog, which
        // ShadowDialog.getLatestDialog returns.
        dialog.viewBinding!!.llCanvasColor.performClick()
        val canvas = ShadowDialog.getLatestDialog()
        val list = canvas.findViewById<RecyclerView>(R.id.recyclerView)
        // The colour list is filled asynchronously, so the test waits until it has at least one
        // row.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.itemAt(2).performClick()
        assertEquals("#FFFF3B30", picked.single().first.mStringValue)
        // single() ensures that exactly one pick reached the listener, and its second value must
        // be false.
        assertFalse(picked.single().second)
    }
}
