// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a scrolling strip
// of media thumbnails along time. A plain view: each sequence is a grey block as long as its time range
// (no frames are decoded).
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {
    private final ArrayList<ThumbnailSequenceDesc> descs = new ArrayList<>();
    private double pixelPerMicrosecond = 1.0 / 10000;
    private float thumbnailAspectRatio = 9f / 16;
    private boolean scrollEnabled = true;
    private final Strip strip;

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new Strip(context);
        addView(strip, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> array) {
        descs.clear();
        if (array != null) {
            descs.addAll(array);
        }
        relayout();
    }

    public void setPixelPerMicrosecond(double ppm) {
        if (ppm > 0) {
            pixelPerMicrosecond = ppm;
            relayout();
        }
    }

    public void setThumbnailAspectRatio(float ratio) {
        thumbnailAspectRatio = ratio;
        strip.invalidate();
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /** The timeline position under x (view pixels, at the current scroll). */
    public long mapTimelinePosFromX(int x) {
        return (long) Math.floor((x + getScrollX()) / pixelPerMicrosecond + 0.5);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    private long sequenceEnd() {
        long end = 0;
        for (ThumbnailSequenceDesc d : descs) {
            end = Math.max(end, d.outPoint > d.inPoint ? d.outPoint : d.inPoint + Math.max(0, d.trimOut - d.trimIn));
        }
        return end;
    }

    private void relayout() {
        strip.getLayoutParams().width = (int) Math.ceil(sequenceEnd() * pixelPerMicrosecond);
        strip.requestLayout();
        strip.invalidate();
    }

    /** The strip: one block per sequence, split into thumbnail-sized cells. */
    private final class Strip extends View {
        private final Paint paint = new Paint();

        Strip(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = Math.max(1, getHeight() * thumbnailAspectRatio);
            for (ThumbnailSequenceDesc d : descs) {
                long out = d.outPoint > d.inPoint ? d.outPoint : d.inPoint + Math.max(0, d.trimOut - d.trimIn);
                float left = (float) (d.inPoint * pixelPerMicrosecond);
                float right = (float) (out * pixelPerMicrosecond);
                for (float x = left; x < right; x += cell) {
                    paint.setColor(((int) ((x - left) / cell) & 1) == 0 ? Color.DKGRAY : Color.GRAY);
                    canvas.drawRect(x, 0, Math.min(right, x + cell), getHeight(), paint);
                }
            }
        }
    }

    /** One media range on the strip: the file's [trimIn, trimOut) shown over [inPoint, outPoint). */
    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long inPoint;
        public long outPoint;
        public long trimIn;
        public long trimOut;
        public boolean stillImageHint;
    }

    /** Told of the strip's scrolling. */
    public interface OnScrollChangeListener {
        /**
         * This stub has no way to register this listener and never calls it, whereas the real view
         * reports its horizontal scrolling through it.
         */
        void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldx);
    }
}
