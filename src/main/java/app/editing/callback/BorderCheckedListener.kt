/*
 * Applies a border FilterConfig to clips. When isAllTable is true it sets border on every clip in
 * the adapter's list and refreshes them all through steamViewModel. Otherwise it sets border only
 * on the clip held in the shared reference. Each completed branch then records the adapter's whole
 * clip list in editingViewModel's history.
 */
package app.editing.callback

import app.editor2.OnFilterConfigListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.FilterConfig
import kotlin.jvm.internal.Ref

class BorderCheckedListener(
    private val selectedImgTimelineAdapter2: ImgTimelineAdapter2,
    private val holder : BottomMenuHolder,
    private val selectedItem : Ref.ObjectRef<CartoonImgClip?>
) :
    OnFilterConfigListener {
    override fun onFilterConfig(
        config: FilterConfig,
        isAllTable: Boolean,
        checkStatus: Boolean?
    ) {
        if (isAllTable) {
            selectedImgTimelineAdapter2.clipList.forEach {
                it.border = (config)
            }
            holder.steamViewModel.updateAllBorder(
                selectedImgTimelineAdapter2.clipList, false
            )
        } else {
            selectedItem.element?.border = (config)
            // 没有选中片段时不记录历史
            val element = selectedItem.element ?: return
            holder.steamViewModel.updateBorder(element)

        }
        // Only an explicit true gives isAdd true, so a null or false checkStatus records the entry
        // with isAdd false.
        holder.editingViewModel.addHistory(
            imageList = selectedImgTimelineAdapter2.clipList,
            isAdd = checkStatus == true
        )


    }


}
