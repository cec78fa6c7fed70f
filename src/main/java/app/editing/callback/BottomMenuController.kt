/*
 * Fills a horizontal RecyclerView with one of six fixed bottom-menu lists, chosen by menuType, and
 * turns taps on its items into calls on an EditMenuListener, chosen by each item's string key.
 * Construction attaches the layout manager and adapter, then populateMenus loads the list and
 * installs the adapter's click handler, which hands the tapped item to onMenuItemClick. The
 * listener is read only when a tap arrives, so it can be assigned after construction; while it is
 * null, taps on known keys do nothing.
 */
package app.editing.callback

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.BottomMenu
import R.ToastUtil

class BottomMenuController(
    recyclerView: RecyclerView,
    val menuType: Int
) {
    /**
     * Created once per controller; populateMenus replaces its data instead of creating a new
     * adapter.
     */
    val adapter = BottomMenuAdapter()
    /**
     * Every dispatch uses a safe call, so a tap that arrives before this is set is dropped without
     * error.
     */
    var listener: EditMenuListener? = null

    /**
     * The adapter is attached before populateMenus runs, so the data change it signals reaches a
     * RecyclerView that is already showing this adapter.
     */
    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        populateMenus()
    }

    fun populateMenus() {
        // Keys are unique within each list, and an item keeps the same key, icon and label in
        // every list; only which items appear and their order change. For example, menuType 3
        // yields six items with keys 1, 2, 3, 4, 5 and 7, while any value outside 0 to 5 yields an
        // empty list and an empty bar.
        val menus: ArrayList<Any> = when (menuType) {
            0 -> arrayListOf(
                BottomMenu("1", ModuleResources.mipmap.icon_bm_title, "标题"),
                BottomMenu("2", ModuleResources.mipmap.icon_bm_subtitle, "字幕"),
                BottomMenu("3", ModuleResources.mipmap.icon_delete_caption, "去原字幕"),
                BottomMenu("4", ModuleResources.mipmap.icon_elimination, "去重"),
                BottomMenu("5", ModuleResources.mipmap.icon_bm_music, "音乐"),
                BottomMenu("6", ModuleResources.mipmap.icon_voice, "配音"),
                BottomMenu("7", ModuleResources.mipmap.icon_bm_variablespeed, "调节"),
                BottomMenu("8", ModuleResources.mipmap.icon_replace, "替换")
            )
            1 -> arrayListOf(
                BottomMenu("2", ModuleResources.mipmap.icon_bm_subtitle, "字幕"),
                BottomMenu("1", ModuleResources.mipmap.icon_bm_title, "标题"),
                BottomMenu("10", ModuleResources.mipmap.icon_bm_filters, "滤镜"),
                BottomMenu("11", ModuleResources.mipmap.icon_bm_specialeffects, "特效"),
                BottomMenu("5", ModuleResources.mipmap.icon_bm_music, "音乐"),
                BottomMenu("12", ModuleResources.mipmap.icon_border, "边框"),
                BottomMenu("13", ModuleResources.mipmap.icon_indistinct, "模糊"),
                BottomMenu("14", ModuleResources.mipmap.icon_frame_extraction, "抽帧"),
                BottomMenu("7", ModuleResources.mipmap.icon_bm_variablespeed, "调节")
            )
            2 -> arrayListOf(
                BottomMenu("1", ModuleResources.mipmap.icon_bm_title, "标题"),
                BottomMenu("2", ModuleResources.mipmap.icon_bm_subtitle, "字幕"),
                BottomMenu("3", ModuleResources.mipmap.icon_delete_caption, "去原字幕"),
                BottomMenu("4", ModuleResources.mipmap.icon_elimination, "去重"),
                BottomMenu("5", ModuleResources.mipmap.icon_bm_music, "音乐"),
                BottomMenu("6", ModuleResources.mipmap.icon_voice, "配音"),
                BottomMenu("7", ModuleResources.mipmap.icon_bm_variablespeed, "调节")
            )
            3 -> arrayListOf(
                BottomMenu("1", ModuleResources.mipmap.icon_bm_title, "标题"),
                BottomMenu("2", ModuleResources.mipmap.icon_bm_subtitle, "字幕"),
                BottomMenu("3", ModuleResources.mipmap.icon_delete_caption, "去原字幕"),
                BottomMenu("4", ModuleResources.mipmap.icon_elimination, "去重"),
                BottomMenu("5", ModuleResources.mipmap.icon_bm_music, "音乐"),
                BottomMenu("7", ModuleResources.mipmap.icon_bm_variablespeed, "调节")
            )
            4 -> arrayListOf(
                BottomMenu("15", ModuleResources.mipmap.icon_background, "背景"),
                BottomMenu("8", ModuleResources.mipmap.icon_replace, "替换"),
                BottomMenu("16", ModuleResources.mipmap.icon_bm_merge, "合并"),
                BottomMenu("5", ModuleResources.mipmap.icon_bm_music, "音乐"),
                BottomMenu("2", ModuleResources.mipmap.icon_bm_subtitle, "字幕"),
                BottomMenu("1", ModuleResources.mipmap.icon_bm_title, "标题"),
                BottomMenu("4", ModuleResources.mipmap.icon_elimination, "去重"),
                BottomMenu("7", ModuleResources.mipmap.icon_bm_variablespeed, "调节")
            )
            5 -> arrayListOf(
                BottomMenu("2", ModuleResources.mipmap.icon_bm_subtitle, "字幕"),
                BottomMenu("1", ModuleResources.mipmap.icon_bm_title, "标题"),
                BottomMenu("10", ModuleResources.mipmap.icon_bm_filters, "滤镜"),
                BottomMenu("3", ModuleResources.mipmap.icon_delete_caption, "去原字幕"),
                BottomMenu("11", ModuleResources.mipmap.icon_bm_specialeffects, "特效"),
                BottomMenu("5", ModuleResources.mipmap.icon_bm_music, "音乐"),
                BottomMenu("12", ModuleResources.mipmap.icon_border, "边框"),
                BottomMenu("13", ModuleResources.mipmap.icon_indistinct, "模糊"),
                BottomMenu("14", ModuleResources.mipmap.icon_frame_extraction, "抽帧"),
                BottomMenu("7", ModuleResources.mipmap.icon_bm_variablespeed, "调节")
            )
            else -> ArrayList()
        }
        // The full refresh is needed because the whole list is swapped in at once.
        adapter.setDataList(menus)
        adapter.notifyDataSetChanged()

        // Assigned on every call, so calling populateMenus again replaces the handler instead of
        // adding a second one.
        adapter.onItemClick = { menu ->
            onMenuItemClick(menu)
        }
    }

    /**
     * Maps each tapped item's key to exactly one listener callback; the mapping does not depend on
     * menuType, so a key behaves the same in every list.
     */
    private fun onMenuItemClick(menu: BottomMenu?) {
        // Matching uses exact string equality, so a key such as "01" or " 1" would not match "1"
        // and would reach the toast.
        when (menu?.key) {
            "1" -> listener?.onTitleClick()
            "2" -> listener?.onSubtitleClick()
            "3" -> listener?.onRemoveCaptionClick()
            "4" -> listener?.onDeduplicateClick()
            "5" -> listener?.onMusicClick()
            "6" -> listener?.onDubbingClick()
            "7" -> listener?.onAdjustClick()
            "8" -> listener?.onReplaceClick()
            "9" -> listener?.onKeyNineClick()
            "10" -> listener?.onFilterClick()
            "11" -> listener?.onEffectClick()
            "12" -> listener?.onBorderClick()
            "13" -> listener?.onBlurClick()
            "14" -> listener?.onFrameExtractionClick()
            "15" -> listener?.onBackgroundClick()
            "16" -> listener?.onMergeClick()
            // Unknown or missing key: feature not available yet
            else -> ToastUtil.showToast("功能未开放")
        }
    }
}
