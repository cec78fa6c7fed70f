/*
 * Recolors the nickname dialog's tab titles when the pager settles on a page. The tab whose key
 * equals the new position gets color_1865E2, and every other tab gets white. Only page selection
 * is handled; scroll events are ignored.
 */
package app.role.nickname;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.syvavan.clip.module.ModuleResources;
import com.syvavan.clip.module.databinding.TabItemBinding;
import com.cynevel.lib.Global;

import java.util.Iterator;
import java.util.Map;

public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private final RoleNicknameDialog2 controller;

    public TabPageChangeListener(RoleNicknameDialog2 controller) {
        this.controller = controller;
    }

    public final void onPageSelected(int position) {
        // getTabBindings maps a page position to its tab binding. Every entry is visited, so the
        // tab that was highlighted before is reset too.
        Iterator iterator = this.controller.getTabBindings().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // The key is unboxed to compare it with the int position.
            if (position == (Integer)entry.getKey()) {
                ((TabItemBinding)entry.getValue()).tabText.setTextColor(ContextCompat.getColor(Global.getContext(), ModuleResources.color.color_1865E2));
            } else {
                ((TabItemBinding)entry.getValue()).tabText.setTextColor(ContextCompat.getColor(Global.getContext(), ModuleResources.color.white));
            }
        }
    }

    public void onPageScrolled(int i, float v, int i1) {
    }

    public void onPageScrollStateChanged(int i) {
    }
}
