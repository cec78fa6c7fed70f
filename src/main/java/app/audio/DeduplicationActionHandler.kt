/*
 * Handles the buttons of the deduplication bottom dialog. Each clip action selects the clip at the
 * playhead, takes the adapter's previous clip, and falls back to the first clip in the list.
 * Mirror edits that clip directly. The other clip actions open a popup whose callback gets a
 * shared Ref to the clip. Filter, border and special effect share one filter popup, told apart by
 * the number passed to it. Every button except mirror dismisses the dialog first.
 */
package app.audio

import app.clip.ui2.BottomMenuCallback
import app.elimination.EliminationFragment
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.ui.secondreation.dialog.DeduplicationBottomDialog
import com.syvavan.clip.module.widget.ScenePopup
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import kotlin.jvm.internal.Ref

/**
 * 处理去重悬浮窗中所有底部菜单按钮的点击事件。
 */
class DeduplicationActionHandler(
    private val dialog: DeduplicationBottomDialog,
    private val menu: BottomMenuHolder,
    private val uiState: EliminationFragment
) : BottomMenuCallback {

    /**
     * Returns when the fragment has no adapter. newIndex is the selected index minus one, so a
     * selectedIndex of 3 gives 2. With an empty list the clip stays null, and that null is passed
     * to updateMirror as it is.
     */
    override fun onMirrorClick() {
        val adapter = uiState.imgAdapter ?: return
        adapter.selectClipAtPlayhead()
        var clip = adapter.getPreviousClip()
        adapter.selectClipAtPlayhead()
        val newIndex = adapter.selectedIndex - 1
        val list = adapter.clipList
        if (clip == null && list.isNotEmpty()) clip = list.first()
        clip?.let { it.isMirror = !it.isMirror }
        menu.nvsViewModel.updateMirror(clip, newIndex)
        menu.viewModel.addHistory(null, null, 0L, adapter.clipList, null, null, null, null, null, true, false)
    }

    override fun onTransitionClick() {
        dialog.dismiss()
        val adapter = uiState.imgAdapter ?: return
        adapter.selectClipAtPlayhead()
        adapter.selectClipAtPlayhead()
        val index = adapter.selectedIndex - 1
        // The clip is held in a Ref so the scene callback works on the same clip chosen here.
        val clipRef = Ref.ObjectRef<CartoonImgClip?>()
        clipRef.element = adapter.getPreviousClip()
        val list = adapter.clipList
        if (clipRef.element == null && list.isNotEmpty()) clipRef.element = list.first()
        // This Ref is filled only after the popup is built, so the callback can later dismiss the
        // popup it belongs to.
        val popupRef = Ref.ObjectRef<BottomPopupView?>()
        if (clipRef.element == null) return
        // The !! cannot throw here, as the case with no clip has already returned.
        val scenePopup = XPopup.Builder(menu.activity)
            .asCustom(
                ScenePopup(
                    menu.activity,
                    clipRef.element!!.scene,
                    ScenePickCallback(clipRef, menu, index, adapter, popupRef)
                )
            ) as ScenePopup
        popupRef.element = scenePopup
        scenePopup.show()
    }

    override fun onFilterClick() {
        dialog.dismiss()
        val adapter = uiState.imgAdapter ?: return
        adapter.selectClipAtPlayhead()
        val clipRef = Ref.ObjectRef<CartoonImgClip?>()
        clipRef.element = adapter.getPreviousClip()
        val list = adapter.clipList
        if (clipRef.element == null && list.isNotEmpty()) clipRef.element = list.first()
        // When the list is empty, a null clip reaches the popup, and the callback's single-clip
        // branch then returns without recording history.
        menu.showFilterPopup(clipRef.element, 1, FilterApplyCallback(adapter, menu, clipRef))
    }

    override fun onBorderClick() {
        dialog.dismiss()
        val adapter = uiState.imgAdapter ?: return
        adapter.selectClipAtPlayhead()
        val clipRef = Ref.ObjectRef<CartoonImgClip?>()
        clipRef.element = adapter.getPreviousClip()
        val list = adapter.clipList
        if (clipRef.element == null && list.isNotEmpty()) clipRef.element = list.first()
        // Same clip choice as the filter button; page 3 with BorderApplyCallback writes the result
        // to the clip's border instead.
        menu.showFilterPopup(clipRef.element, 3, BorderApplyCallback(adapter, menu, clipRef))
    }

    override fun onSpecialEffectClick() {
        dialog.dismiss()
        val adapter = uiState.imgAdapter ?: return
        adapter.selectClipAtPlayhead()
        val clipRef = Ref.ObjectRef<CartoonImgClip?>()
        clipRef.element = adapter.getPreviousClip()
        val list = adapter.clipList
        if (clipRef.element == null && list.isNotEmpty()) clipRef.element = list.first()
        // Page 2 with SpecialEffectApplyCallback writes the result to the clip's specialEffect.
        menu.showFilterPopup(clipRef.element, 2, SpecialEffectApplyCallback(adapter, menu, clipRef))
    }

    /**
     * Blur does not depend on a clip, so there is no adapter lookup before the blur panel opens.
     */
    override fun onBlurClick() {
        dialog.dismiss()
        menu.showBlurSettings()
    }
}
