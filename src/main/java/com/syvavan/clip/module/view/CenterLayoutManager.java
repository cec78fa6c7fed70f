/*
 * A horizontal, non-reversed LinearLayoutManager whose smooth scrolling is done by a
 * CenterSmoothScroller instead of the default scroller.
 */
package com.syvavan.clip.module.view;

import app.ui.CenterSmoothScroller;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {

    /**
     * Static, so one value is shared by every instance in the process.
     */
    public static int centerOffsetX;
    public static int centerOffsetY;

    public CenterLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The target position goes to a CenterSmoothScroller built from the RecyclerView's
        // context, so the scroll animation and final alignment are decided there.
        LinearSmoothScroller linearSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}
