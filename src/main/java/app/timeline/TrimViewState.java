package app.timeline;

import android.view.View;
import android.view.ViewGroup;

import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt;

/**
 * Keeps the masks before (view) and after (targetView) a trim span in step with it: x is the
 * handle width, y the total width.
 */
public final class TrimViewState implements NvsTimelineTimeSpanExt.MarginChangeListener {
    public final View view;
    public final int x;
    public final int y;
    public final View targetView;

    public TrimViewState(View view, int x, int y, View targetView) {
        this.view = view;
        this.x = x;
        this.y = y;
        this.targetView = targetView;
    }

    @Override
    public void onChange(int leftMargin, int width) {
        ViewGroup.MarginLayoutParams before = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        before.width = leftMargin;
        before.setMargins(x, 0, y - x - leftMargin, 0);
        view.setLayoutParams(before);
        ViewGroup.MarginLayoutParams after = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
        after.width = y - (leftMargin + width);
        after.setMargins(leftMargin + width - x, 0, x, 0);
        targetView.setLayoutParams(after);
    }
}
