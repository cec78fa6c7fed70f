/*
 * Answers a span's in and out points; the class has no setters for them, so both read 0.
 */
package com.syvavan.clip.module.view.timelineEditor;

import android.content.Context;
import android.widget.RelativeLayout;

/** A plain time span on NvsTimelineEditor's span layer, from its in point to its out point (µs). */
public class NvsTimelineTimeSpan extends RelativeLayout {
    private long inPoint;
    private long outPoint;

    public NvsTimelineTimeSpan(Context context) {
        super(context);
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }
}
