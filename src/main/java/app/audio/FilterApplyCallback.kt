/*
 * Applies a filter picked on the popup's filter page either to every clip in the adapter's list or
 * only to the clip in the shared reference. It updates the streaming view model to match and then
 * records a history entry holding the whole clip list.
 */
package app.audio

import app.editor2.OnFilterConfigListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.FilterConfig
import kotlin.jvm.internal.Ref

/**
 * 处理 FilterPopup 的「滤镜」页选择结果。
 */
class FilterApplyCallback(
    private val state: ImgTimelineAdapter2,
    private val menu: BottomMenuHolder,
    private val clipRef: Ref.ObjectRef<CartoonImgClip?>
) : OnFilterConfigListener {

    override fun onFilterConfig(config: FilterConfig, applyAll: Boolean, islike: Boolean?) {
        if (applyAll) {
            for (c in state.clipList) c.filter = config
            menu.nvsViewModel.updateAllFilter(state.clipList)
        } else {
            clipRef.element?.filter = config
            // If the reference holds no clip, the method returns here, so no history entry is
            // added.
            val clip = clipRef.element ?: return
            menu.nvsViewModel.updateFilter(clip)
        }
        menu.viewModel.addHistory(null, null, 0L, state.clipList, null, null, null, null, null, true, false)
    }
}
