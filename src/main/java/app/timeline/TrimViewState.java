package app.timeline;

import android.view.View;

/**
 * Immutable record of a view, an x/y position and a target view.
 */
public final class TrimViewState implements EmojiHistoryComparator {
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
}
