/*
 * Applies the scene number picked in ScenePopup, either to the clip captured by
 * BottomMenuListener.onTransitionClick or to every clip in the adapter. It updates steamViewModel,
 * records the clip list in history and then closes the popup.
 */
package app.editing.callback

import app.editor2.OnSceneSelectListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.lxj.xpopup.core.BottomPopupView
import kotlin.jvm.internal.Ref

class ScenePopupListener(
    private val item: Ref.ObjectRef<CartoonImgClip?>,
    private val holder: BottomMenuHolder,
    private val index: Int,
    private val selectedImgTimelineAdapter2: ImgTimelineAdapter2,
    private val customPopup: Ref.ObjectRef<BottomPopupView?>
) :
    OnSceneSelectListener {
    /**
     * Receives the scene picked in ScenePopup; item, index and customPopup are shared with
     * BottomMenuListener.onTransitionClick.
     */
    override fun onSceneSelected(isAllTable: Boolean, scene: Int) {
        if (!isAllTable) {
            // The !! holds because onTransitionClick returns before building the popup when it
            // finds no clip. The index is the value computed there, selectedIndex - 1.
            item.element!!.scene = scene
            holder.steamViewModel.updateScene(index, scene)

            holder.editingViewModel.addHistory(
                imageList = selectedImgTimelineAdapter2.clipList,
                isAdd = true
            )
        } else {
            // This assigns scene in place on each clip, so updateAllScene and addHistory below see
            // the new values.
            for (imgTimelineItem in selectedImgTimelineAdapter2.clipList) {
                imgTimelineItem.scene = scene
            }


            holder.steamViewModel.updateAllScene(
                selectedImgTimelineAdapter2.clipList
            )

            holder.editingViewModel.addHistory(
                imageList = selectedImgTimelineAdapter2.clipList,
                isAdd = true
            )
        }



        // customPopup is set only after the popup is built. If it were still empty, the popup
        // would stay open.
        if (customPopup.element != null) {
            customPopup.element!!.dismiss()
        }
    }

}
