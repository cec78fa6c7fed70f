/*
 * Sets a border FilterConfig on every clip when isAllTable is true, or otherwise on the single
 * clip in the shared reference. It sends the change to steamViewModel and then records the full
 * clip list in editingViewModel's history.
 */
package app.editing.callback

import app.editor2.OnFilterConfigListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.FilterConfig
import kotlin.jvm.internal.Ref

/**
 * 边框/画框面板 "应用到全部" 回调
 */
class BorderConfigListener(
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
                it.border = config
            }
            holder.steamViewModel.updateAllBorder(
                selectedImgTimelineAdapter2.clipList, false
            )
        } else {
            selectedItem.element?.border = config
            // 没有选中片段时不记录历史
            val element = selectedItem.element ?: return
            holder.steamViewModel.updateBorder(element)

        }
        // Unlike BorderCheckedListener, checkStatus is not read here, so each recorded entry uses
        // isAdd true.
        holder.editingViewModel.addHistory(
            imageList = selectedImgTimelineAdapter2.clipList,
            isAdd = true
        )
    }

}
