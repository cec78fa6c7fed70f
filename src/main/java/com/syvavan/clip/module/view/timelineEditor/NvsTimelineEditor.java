/*
 * Lays out a thumbnail strip of media sequences on a time scale and keeps the numbers that convert
 * time to pixels. The constructor adds only the strip as a child; the span layout, container and
 * scroll view are built but not attached by this class. The padding setters only store their
 * values, so they must come before initTimelineEditor, which applies them along with the scale and
 * the sequence list. setPixelPerMicrosecond, by contrast, reaches the strip at once.
 */
package com.syvavan.clip.module.view.timelineEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;

import java.util.ArrayList;

/**
 * A thumbnail strip of a media file along time, with a layer above it that holds time spans
 * (the screen adds them into timeSpanContainer). Times are microseconds.
 */
public class NvsTimelineEditor extends RelativeLayout {
    public final Context editorContext;
    public final NvsMultiThumbnailSequenceView multiThumbnailSequenceView;
    /** Holds the spans' container, after a spacer that lines it up with the strip. */
    public final LinearLayout timeSpanParentLayout;
    public final RelativeLayout timeSpanContainer;
    /** Scrolls the spans' layer in step with the strip. */
    public final HorizontalScrollView spanScrollView;
    /** The plain spans on the layer (NvsTimelineTimeSpanExt ones are the screen's own). */
    public final ArrayList<NvsTimelineTimeSpan> timeSpanList = new ArrayList<>();
    /**
     * Half the display width in px, read once at construction.
     */
    public final int halfScreenWidth;
    /**
     * Default scale: 1/10000 px per µs, which is 100 px per second of media.
     */
    public double pixelPerMicrosecond = 1.0 / 10000;
    /**
     * Zero until initTimelineEditor, so getSequenceWidth answers 0 before that call.
     */
    public long sequenceDuration;
    public int leftPadding;
    public int rightPadding;
    public int timeSpanLeftPadding;
    public String timeSpanType = "";

    public NvsTimelineEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        editorContext = context;
        multiThumbnailSequenceView = new NvsMultiThumbnailSequenceView(context, null);
        addView(multiThumbnailSequenceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        timeSpanParentLayout = new LinearLayout(context);
        timeSpanParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeSpanContainer = new RelativeLayout(context);
        spanScrollView = new HorizontalScrollView(context);
        halfScreenWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        multiThumbnailSequenceView.setPixelPerMicrosecond(pixelPerMicrosecond);
    }

    public void setSequencLeftPadding(int padding) {
        leftPadding = padding;
    }

    public void setSequencRightPadding(int padding) {
        rightPadding = padding;
    }

    public void setTimeSpanLeftPadding(int padding) {
        timeSpanLeftPadding = padding;
    }

    /** Shows the sequences on the strip; duration is the strip's length in µs. */
    public void initTimelineEditor(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> list, long duration) {
        sequenceDuration = duration;
        multiThumbnailSequenceView.setPadding(leftPadding, 0, rightPadding, 0);
        // Clipping to the padding is off, so thumbnails also draw into the padding.
        multiThumbnailSequenceView.setClipToPadding(false);
        multiThumbnailSequenceView.setPixelPerMicrosecond(pixelPerMicrosecond);
        multiThumbnailSequenceView.setThumbnailSequenceDescArray(list);
    }

    public NvsMultiThumbnailSequenceView getMultiThumbnailSequenceView() {
        return multiThumbnailSequenceView;
    }

    public void setTimeSpanType(String type) {
        timeSpanType = type;
    }

    /** Width in px of the whole sequence. */
    public int getSequenceWidth() {
        // Rounds half up: 5,000,000 µs at the default scale is 500 px, and 1,234,567 µs is
        // 123.4567, so 123 px.
        return (int) Math.floor(sequenceDuration * pixelPerMicrosecond + 0.5);
    }
}
