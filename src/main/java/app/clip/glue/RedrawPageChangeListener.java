/*
 * Forwards every ViewPager2 page selection to the redraw activity by passing the selected page
 * index to setInitialPage.
 */
package app.clip.glue;

import androidx.viewpager2.widget.ViewPager2;

import com.syvavan.clip.module.ui.act.NewRedrawActivity;

public final class RedrawPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final NewRedrawActivity activity;

    public RedrawPageChangeListener(NewRedrawActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onPageSelected(int position) {
        this.activity.setInitialPage(position);
    }
}
