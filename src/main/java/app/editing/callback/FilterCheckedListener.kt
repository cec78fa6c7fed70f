/*
 * Sets a filter FilterConfig on every clip in the adapter's list when isAllTable is true,
 * refreshing them through updateAllFilter. Otherwise it sets the filter on the one clip in the
 * shared reference through updateFilter. Afterwards the whole clip list is recorded in
 * editingViewModel's history.
 */
package app.editing.callback

import app.editor2.OnFilterConfigListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.FilterConfig
import kotlin.jvm.internal.Ref

/**
 * 滤镜面板 "应用到全部" 回调
 */
class FilterCheckedListener(
    private val selectedImgTimelineAdapter2: ImgTimelineAdapter2,
    private val holder: BottomMenuHolder,
    private val selectedItem: Ref.ObjectRef<CartoonImgClip?>
) :
    OnFilterConfigListener {
    override fun onFilterConfig(
        config: FilterConfig,
        isAllTable: Boolean,
        checkStatus: Boolean?
    ) {
        if (isAllTable) {
            selectedImgTimelineAdapter2.clipList.forEach {
                it.filter = config
            }
            holder.steamViewModel.updateAllFilter(
                selectedImgTimelineAdapter2.clipList
            )

        } else {
            selectedItem.element?.filter = config
            // 没有选中片段时不记录历史
            val element = selectedItem.element ?: return
            holder.steamViewModel.updateFilter(element)

        }
        // isAdd is true only when checkStatus is exactly true. A null checkStatus counts as false.
        holder.editingViewModel.addHistory(
            imageList = selectedImgTimelineAdapter2.clipList,
            isAdd = checkStatus == true
        )
    }

}
