/*
 * Writes the scene picked in the scene popup to one clip or to every clip, and updates the
 * streaming view model to match. It then records a history entry with the whole clip list and
 * dismisses the popup through the shared Ref.
 */
package app.audio

import app.editor2.OnSceneSelectListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.lxj.xpopup.core.BottomPopupView
import kotlin.jvm.internal.Ref

/**
 * 处理 ScenePopup 中场景选择（单项 / 全部）的结果。
 */
class ScenePickCallback(
    private val clipRef: Ref.ObjectRef<CartoonImgClip?>,
    private val menu: BottomMenuHolder,
    private val clipIndex: Int,
    private val state: ImgTimelineAdapter2,
    private val popupRef: Ref.ObjectRef<BottomPopupView?>
) : OnSceneSelectListener {

    override fun onSceneSelected(ifAll: Boolean, scene: Int) {
        if (!ifAll) {
            // The clip Ref must be non-null here. clipIndex is the index computed by the handler,
            // the selected index minus one, and is not looked up from the clip.
            clipRef.element!!.scene = scene
            menu.nvsViewModel.updateScene(clipIndex, scene)
            menu.viewModel.addHistory(null, null, 0L, state.clipList, null, null, null, null, null, true, false)
        } else {
            for (c in state.clipList) c.scene = scene
            menu.nvsViewModel.updateAllScene(state.clipList)
            menu.viewModel.addHistory(null, null, 0L, state.clipList, null, null, null, null, null, true, false)
        }
        popupRef.element?.dismiss()
    }
}
