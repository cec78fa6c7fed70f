/*
 * Smooth scroller that lands the target view centred in the RecyclerView instead of aligned to an
 * edge, at a speed set by CenterLayoutManager's static offsets.
 */
package app.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.syvavan.clip.module.view.CenterLayoutManager;

public final class CenterSmoothScroller extends LinearSmoothScroller {
    public CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Distance from the view's centre to the box's centre: a box of 0..1000 and a view of
        // 100..300 give 500 - 200 = 300.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    public final int calculateTimeForScrolling(int dx) {
        return super.calculateTimeForScrolling(dx);
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // The result is milliseconds per pixel, so scrolling gets faster as the gap between the
        // two offsets or the screen density grows.
        return 30.0F / Math.abs(CenterLayoutManager.centerOffsetY - CenterLayoutManager.centerOffsetX) / displayMetrics.densityDpi;
    }
}
