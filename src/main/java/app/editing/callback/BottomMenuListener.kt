/*
 * Handles the bottom menu buttons of the editing screen. Each clip action calls
 * selectClipAtPlayhead on menuState's imgAdapter and takes the previous clip, falling back to the
 * first clip when there is none. It then either edits that clip directly (mirror) or opens a popup
 * whose listener gets the adapter, the holder and a reference box holding the clip. Every handler
 * except onMirrorClick dismisses the dialog first. The clip handlers return quietly when
 * imgAdapter is null.
 */
package app.editing.callback

import app.clip.ui2.BottomMenuCallback
import app.elimination.EliminationFragment
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.ui.secondreation.dialog.DeduplicationBottomDialog
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.clip.module.widget.ScenePopup
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.cynevel.lib.utils.LogUtil
import kotlin.jvm.internal.Ref

class BottomMenuListener(
    val dialog: DeduplicationBottomDialog,
    val holder: BottomMenuHolder,
    val menuState: EliminationFragment
) : BottomMenuCallback {

    /**
     * Toggles isMirror on the chosen clip, then reports it to steamViewModel with the computed
     * index and records history. With an empty list item stays null, and updateMirror and
     * addHistory still run.
     */
    override fun onMirrorClick() {
        val h = holder
        val menuState = this.menuState
        val imgAdapter = menuState.imgAdapter ?: return
        (imgAdapter).apply {
            selectClipAtPlayhead()
            var item: CartoonImgClip? = getPreviousClip()
            selectClipAtPlayhead()
            // The index is one less than selectedIndex: selectedIndex 3 gives 2, and selectedIndex
            // 0 gives -1.
            val index: Int = selectedIndex - 1
            val list: List<CartoonImgClip> = clipList
            if (item == null && !list.isEmpty()) {
                item = list.get(0)
            }
            if (item != null) {
                item.isMirror = !item.isMirror
            }
            h.steamViewModel.updateMirror(item, index)
            h.editingViewModel.addHistory(
                imageList = clipList,
                isAdd = true
            )
        }
    }

    /**
     * Opens ScenePopup on the chosen clip's scene. The clip and the popup sit in Ref.ObjectRef
     * boxes, so ScenePopupListener works on the same clip and can dismiss a popup that did not yet
     * exist when the listener was built.
     */
    override fun onTransitionClick() {
        dialog.dismiss()

        val h = holder
        val menuState = this.menuState
        val imgAdapter = menuState.imgAdapter ?: return
        (imgAdapter).apply {
            selectClipAtPlayhead()
            selectClipAtPlayhead()
            val index: Int = selectedIndex - 1

            val item = Ref.ObjectRef<CartoonImgClip?>()
            item.element = getPreviousClip()
            val list: List<CartoonImgClip> = clipList


            if (item.element == null && !list.isEmpty()) {
                item.element = list.get(0)
            }


            // This starts empty because the listener is constructed before the popup. It is filled
            // once the popup is built, below.
            val customPopup = Ref.ObjectRef<BottomPopupView?>()
            // With no clips item.element is null, so return before the !! below.
            if (item.element == null) return
            val popup = XPopup.Builder(h.activity)
                .hasNavigationBar(false)
                .asCustom(
                    ScenePopup(
                        h.activity,
                        item.element!!.scene,
                        ScenePopupListener(item, h, index, this, customPopup)
                    )
                ) as ScenePopup
            // Stored before show, so ScenePopupListener can dismiss this popup after a scene is
            // picked.
            customPopup.element = popup
            popup.show()
        }
    }

    override fun onFilterClick() {
        dialog.dismiss()
        val h = holder
        val menuState = this.menuState
        val imgAdapter = menuState.imgAdapter ?: return
        imgAdapter.apply {
            selectClipAtPlayhead()
            var item: CartoonImgClip? = getPreviousClip()
            val list: List<CartoonImgClip> = clipList

            // This logs the previous clip before the first-clip fallback, so it can print null
            // even when a clip is then used.
            LogUtil.i("BottomMenuHolder", "openFilter item:" + GsonUtil.toJson(item))
            if (item == null && !list.isEmpty()) {
                item = list.get(0)
            }
            // Type 1 goes with the filter listener; onBorderClick uses 3 and onSpecialEffectClick
            // uses 2.
            h.showFilterPopup(
                item,
                1,
                FilterCheckedListener(
                    this,
                    h,
                    Ref.ObjectRef<CartoonImgClip?>().apply {
                        // Each popup gets its own reference box holding the chosen clip. The
                        // listener reads it when a config arrives.
                        element = item
                    })
            )
        }
    }

    /**
     * Follows the same selection steps as onFilterClick, but with popup type 3 and
     * BorderCheckedListener. When the list is empty a null item is passed on.
     */
    override fun onBorderClick() {
        dialog.dismiss()

        val h = holder
        val menuState = this.menuState
        val imgAdapter = menuState.imgAdapter ?: return
        imgAdapter.apply {
            selectClipAtPlayhead()
            var item: CartoonImgClip? = getPreviousClip()
            val list: List<CartoonImgClip> = clipList
            if (item == null && !list.isEmpty()) {
                item = list.get(0)
            }
            h.showFilterPopup(
                item,
                3,
                BorderCheckedListener(
                    this,
                    h,
                    Ref.ObjectRef<CartoonImgClip?>().apply {
                        element = item
                    })
            )
        }
    }

    /**
     * Uses popup type 2 with SpecialEffectCheckedListener, which writes specialEffect on the
     * chosen clip or on all clips.
     */
    override fun onSpecialEffectClick() {
        dialog.dismiss()

        val h = holder
        val menuState = this.menuState
        val imgAdapter = menuState.imgAdapter ?: return
        imgAdapter.apply {
            selectClipAtPlayhead()
            var item: CartoonImgClip? = getPreviousClip()
            val list: List<CartoonImgClip> = clipList
            if (item == null && !list.isEmpty()) {
                item = list.get(0)
            }
            h.showFilterPopup(
                item,
                2,
                SpecialEffectCheckedListener(
                    this,
                    h,
                    Ref.ObjectRef<CartoonImgClip?>().apply {
                        element = item
                    })
            )
        }
    }

    /**
     * Only dismisses the dialog and hands over to holder.showBlurSettingUI. No clip is selected
     * here.
     */
    override fun onBlurClick() {
        dialog.dismiss()
        holder.showBlurSettingUI()
    }
}
