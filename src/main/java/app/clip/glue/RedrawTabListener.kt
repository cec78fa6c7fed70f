/*
 * Keeps the redraw page in step with its tabs: selecting a tab sets the pager's current item to
 * the tab's position.
 */
package app.clip.glue

import com.syvavan.clip.module.databinding.ActRedrawBinding
import com.syvavan.clip.module.ui.act.NewRedrawActivity
import com.google.android.material.tabs.TabLayout

/** 重绘页 Tab 切换：联动 ViewPager 页面切换。 */
class RedrawTabListener(
    private val activity: NewRedrawActivity,
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        // Tab positions must match page indices one to one.
        activity.viewBinding.page.currentItem = tab.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
