/*
 * Sets a special-effect FilterConfig on every clip when isAllTable is true, refreshing them with
 * updateAllSpecialEffect. Otherwise it sets the effect only on the clip in the shared reference
 * with updateSpecialEffect. Each completed branch then records the whole clip list in
 * editingViewModel's history.
 */
package app.editing.callback

import app.editor2.OnFilterConfigListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.FilterConfig
import kotlin.jvm.internal.Ref

class SpecialEffectCheckedListener(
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
                it.specialEffect = (config)
            }

            holder.steamViewModel.updateAllSpecialEffect(
                selectedImgTimelineAdapter2.clipList, false
            )

        } else {
            selectedItem.element?.specialEffect = (config)
            // 没有选中片段时不记录历史
            val element = selectedItem.element ?: return
            holder.steamViewModel.updateSpecialEffect(element)

        }
        // Only an explicit true checkStatus gives isAdd true. Null and false both record with
        // isAdd false.
        holder.editingViewModel.addHistory(
            imageList = selectedImgTimelineAdapter2.clipList,
            isAdd = checkStatus == true
        )

    }

}
