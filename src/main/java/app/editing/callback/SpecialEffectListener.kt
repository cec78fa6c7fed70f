/*
 * Writes a special-effect FilterConfig to all clips in the adapter or to the single referenced
 * clip, as chosen by isAllTable. It passes the change to steamViewModel and then records the full
 * clip list in editingViewModel's history.
 */
package app.editing.callback

import app.editor2.OnFilterConfigListener
import app.music.adapter.ImgTimelineAdapter2
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.FilterConfig
import kotlin.jvm.internal.Ref

/**
 * 特效面板 "应用到全部" 回调
 */
class SpecialEffectListener(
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
                it.specialEffect = config
            }
            holder.steamViewModel.updateAllSpecialEffect(
                selectedImgTimelineAdapter2.clipList, false
            )
        } else {
            selectedItem.element?.specialEffect = config
            // 没有选中片段时不记录历史
            val element = selectedItem.element ?: return
            holder.steamViewModel.updateSpecialEffect(element)

        }
        // checkStatus is ignored here, so every recorded entry uses isAdd true, unlike
        // SpecialEffectCheckedListener.
        holder.editingViewModel.addHistory(
            imageList = selectedImgTimelineAdapter2.clipList,
            isAdd = true
        )
    }

}
