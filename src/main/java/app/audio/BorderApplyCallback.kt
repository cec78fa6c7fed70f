/*
 * Applies a border picked in the filter popup either to every clip in the adapter's list or only
 * to the clip in the shared reference. It then pushes the change to the streaming view model and
 * records a history entry holding the whole clip list.
 */
package app.audio

import app.editor2.OnFilterConfigListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.FilterConfig
import kotlin.jvm.internal.Ref

/**
 * FilterPopup 边框页的 OnFilterConfigListener。
 */
class BorderApplyCallback(
    private val state: ImgTimelineAdapter2,
    private val menu: BottomMenuHolder,
    private val clipRef: Ref.ObjectRef<CartoonImgClip?>
) : OnFilterConfigListener {

    override fun onFilterConfig(config: FilterConfig, applyAll: Boolean, islike: Boolean?) {
        if (applyAll) {
            for (c in state.clipList) c.border = config
            menu.nvsViewModel.updateAllBorder(state.clipList, false)
        } else {
            clipRef.element?.border = config
            // If the reference holds no clip, the method returns here, so no history entry is
            // added.
            val clip = clipRef.element ?: return
            menu.nvsViewModel.updateBorder(clip)
        }
        menu.viewModel.addHistory(null, null, 0L, state.clipList, null, null, null, null, null, true, false)
    }
}
