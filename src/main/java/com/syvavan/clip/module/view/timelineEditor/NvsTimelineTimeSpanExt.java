/*
 * Models a trim span as layout geometry: the left margin marks the in point, and the width covers
 * the span plus two handle widths, all bounded by totalWidth. The handle touch and button
 * listeners built in the constructor receive this view. The static moveLeftHandle and
 * moveRightHandle change the geometry through applyBounds, which tells marginChangeListener, and
 * then recompute the in or out point from pixels. The notify methods pass on the current points,
 * so they belong after a move.
 */
package com.syvavan.clip.module.view.timelineEditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.timeline.LeftButtonClickListener;
import app.timeline.LeftHandleClickListener;
import app.timeline.LeftTrimNudgeListener;
import app.timeline.LeftTrimStepListener;
import app.timeline.LeftTrimTouchListener;
import app.timeline.OnTrimInChangeListener;
import app.timeline.OnTrimOutChangeListener;
import app.timeline.RightButtonClickListener;
import app.timeline.RightInnerClickListener;
import app.timeline.RightTrimNudgeListener;
import app.timeline.RightTrimStepListener;
import app.timeline.RightTrimTouchListener;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.syvavan.clip.module.ModuleResources;

/**
 * A trim span over a thumbnail strip: a handle at each end that is dragged (or stepped with the
 * buttons of its adjust panel) to move the in and out points (µs). Its layout params' left margin
 * is the in point's x; its width is the span plus both handles.
 */
public class NvsTimelineTimeSpanExt extends RelativeLayout {
    /** A step of the adjust buttons, in µs. */
    private static final long STEP_DURATION = 100_000;

    /**
     * Converts pixels to µs in the move methods; it has to equal the strip's scale for the points
     * to line up with the thumbnails.
     */
    public double pixelPerMicrosecond = 1.0 / 10000;
    public long minSpanDuration = 1_000_000;
    public int minSpanWidth;
    /**
     * Read from the left handle's layout and used as the width of both handles in every bound and
     * point calculation.
     */
    public int lLeftHandleWidth;
    public int lTopHandleHeight;
    public int originLeft;
    public int originRight;
    public float prevRawX;

    public final ImageView leftHandleView;
    public final ImageView rightHandleView;
    public final View leftAdjustPanel;
    public final View rightAdjustPanel;
    public final View leftButton;
    public final View leftHandleButton;
    public final View rightInnerButton;
    public final View rightButton;

    public MarginChangeListener marginChangeListener;
    private NvsMultiThumbnailSequenceView sequenceView;
    private OnTrimInChangeListener trimInChangeListener;
    private OnTrimOutChangeListener trimOutChangeListener;
    private long inPoint;
    private long outPoint;
    private int totalWidth;

    public NvsTimelineTimeSpanExt(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ModuleResources.layout.timespanext, this, true);
        leftHandleView = findViewById(ModuleResources.ViewIds.leftHandle);
        rightHandleView = findViewById(ModuleResources.ViewIds.rightHandle);
        leftAdjustPanel = findViewById(ModuleResources.ViewIds.llLeft);
        rightAdjustPanel = findViewById(ModuleResources.ViewIds.llRight);
        leftButton = findViewById(ModuleResources.ViewIds.lLeftHandle);
        leftHandleButton = findViewById(ModuleResources.ViewIds.lRightHandle);
        rightInnerButton = findViewById(ModuleResources.ViewIds.rLeftHandle);
        rightButton = findViewById(ModuleResources.ViewIds.rRightHandle);
        lLeftHandleWidth = leftHandleView.getLayoutParams().width;
        lTopHandleHeight = leftHandleView.getLayoutParams().height;

        leftHandleView.setOnTouchListener(new LeftTrimTouchListener(this));
        rightHandleView.setOnTouchListener(new RightTrimTouchListener(this));
        leftButton.setOnClickListener(new LeftTrimStepListener(this));
        leftHandleButton.setOnClickListener(new LeftTrimNudgeListener(this));
        rightInnerButton.setOnClickListener(new RightTrimStepListener(this));
        rightButton.setOnClickListener(new RightTrimNudgeListener(this));
        findViewById(ModuleResources.ViewIds.lLeftHandleLayout).setOnClickListener(new LeftButtonClickListener(this));
        findViewById(ModuleResources.ViewIds.lRightHandleLayout).setOnClickListener(new LeftHandleClickListener(this));
        findViewById(ModuleResources.ViewIds.rLeftHandleLayout).setOnClickListener(new RightInnerClickListener(this));
        findViewById(ModuleResources.ViewIds.rRightHandleLayout).setOnClickListener(new RightButtonClickListener(this));
    }

    public void setMultiThumbnailSequenceView(NvsMultiThumbnailSequenceView view) {
        sequenceView = view;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    /** The width the span moves in: the whole sequence plus both handles. */
    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    public void setOnChangeListener(OnTrimInChangeListener listener) {
        trimInChangeListener = listener;
    }

    public void setOnChangeListener(OnTrimOutChangeListener listener) {
        trimOutChangeListener = listener;
    }

    /**
     * STEP_DURATION in px, rounded half up and at least 1: 10 px at the default scale; at 1e-6 px
     * per µs it would round to 0, so it is 1.
     */
    public static int getStepWidth(NvsTimelineTimeSpanExt ext) {
        return Math.max(1, (int) Math.floor(STEP_DURATION * ext.pixelPerMicrosecond + 0.5));
    }

    /** Moves the in point by dx px, keeping it inside the strip and the span at least minSpanWidth. */
    public static void moveLeftHandle(NvsTimelineTimeSpanExt ext, int dx) {
        MarginLayoutParams lp = (MarginLayoutParams) ext.getLayoutParams();
        // right is the outer edge of the right handle.
        int right = lp.leftMargin + lp.width;
        // The upper bound keeps minSpanWidth between the handles; the lower bound of 0 is applied
        // last, so it wins when the frame is too narrow for both. Example: handles 20,
        // minSpanWidth 100, leftMargin 50, width 300 give right 350 and a bound of 210, so dx 200
        // stops at 210 and inPoint becomes 2,100,000 µs at the default scale.
        int left = Math.max(0, Math.min(lp.leftMargin + dx, right - 2 * ext.lLeftHandleWidth - ext.minSpanWidth));
        // applyBounds runs before inPoint is recomputed, so marginChangeListener still sees the
        // previous in point.
        ext.applyBounds(lp, left, right);
        ext.inPoint = (long) Math.floor(left / ext.pixelPerMicrosecond + 0.5);
    }

    /** Moves the out point by dx px, keeping it inside the strip and the span at least minSpanWidth. */
    public static void moveRightHandle(NvsTimelineTimeSpanExt ext, int dx) {
        MarginLayoutParams lp = (MarginLayoutParams) ext.getLayoutParams();
        int left = lp.leftMargin;
        // Here totalWidth is applied last, so it wins over the minimum. Example: left 50, handles
        // 20, minSpanWidth 100, width 300 and dx -250 give 100, which is raised to 190.
        int right = Math.min(ext.totalWidth, Math.max(lp.leftMargin + lp.width + dx, left + 2 * ext.lLeftHandleWidth + ext.minSpanWidth));
        ext.applyBounds(lp, left, right);
        // Subtracting both handles gives the out point's x: (190 - 40) px is 1,500,000 µs at the
        // default scale.
        ext.outPoint = (long) Math.floor((right - 2 * ext.lLeftHandleWidth) / ext.pixelPerMicrosecond + 0.5);
    }

    /**
     * Reports the in point as it is now; nothing happens without a listener.
     */
    public static void notifyLeftTrimChanged(NvsTimelineTimeSpanExt ext, boolean isDragEnd) {
        if (ext.trimInChangeListener != null) {
            ext.trimInChangeListener.onChange(ext.inPoint, isDragEnd);
        }
    }

    public static void notifyRightTrimChanged(NvsTimelineTimeSpanExt ext, boolean isDragEnd) {
        if (ext.trimOutChangeListener != null) {
            ext.trimOutChangeListener.onChange(ext.outPoint, isDragEnd);
        }
    }

    private void applyBounds(MarginLayoutParams lp, int left, int right) {
        lp.leftMargin = left;
        lp.width = right - left;
        // Keeps the left margin, width and right margin summing to totalWidth.
        lp.rightMargin = totalWidth - right;
        setLayoutParams(lp);
        if (marginChangeListener != null) {
            marginChangeListener.onChange(left, lp.width);
        }
    }

    /** Told the span's new left margin and width (px) after each move. */
    public interface MarginChangeListener {
        void onChange(int leftMargin, int width);
    }
}
