/*
 * Writes a filter FilterConfig either to all clips or to the single referenced clip, depending on
 * isAllTable. It forwards the update to steamViewModel, then records the full clip list in
 * editingViewModel's history.
 */
package app.editing.callback

import app.editor2.OnFilterConfigListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.FilterConfig
import kotlin.jvm.internal.Ref

class FilterConfigListener(
    private val imgTimelineAdapter :ImgTimelineAdapter2,
    private val holder : BottomMenuHolder,
    private val item : Ref.ObjectRef<CartoonImgClip?>) :
    OnFilterConfigListener {
    override fun onFilterConfig(
        config: FilterConfig,
        isAllTable: Boolean,
        checkStatus: Boolean?
    ) {
        if (isAllTable) {
            imgTimelineAdapter.clipList.forEach {
                it.filter = (config)
            }
            holder.steamViewModel.updateAllFilter(
                imgTimelineAdapter.clipList
            )
        } else {
            item.element?.filter = (config)
            // 没有选中片段时不记录历史
            val element = item.element ?: return
            holder.steamViewModel.updateFilter(
                element
            )
        }
        // checkStatus is not read. History is recorded with isAdd true whenever the single-clip
        // branch did not return early for a null clip.
        holder.editingViewModel.addHistory(
            imageList = imgTimelineAdapter.clipList,
            isAdd = true
        )
    }
}
