/*
 * Keeps the editor's time-span overlay in step with the thumbnail strip. On each scroll it scrolls
 * the span view to the same X, attaches the spans whose time range overlaps the visible window and
 * detaches the rest. Editors whose span type is "NvsTimelineTimeSpanExt" are left untouched.
 */
package app.timeline;

import com.syvavan.clip.module.view.timelineEditor.NvsTimelineEditor;
import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpan;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;

public final class TimelineScrollListener implements NvsMultiThumbnailSequenceView.OnScrollChangeListener {

    public final NvsTimelineEditor editor;

    public TimelineScrollListener(NvsTimelineEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onScrollChanged(NvsMultiThumbnailSequenceView v, int scrollX, int scrollY) {
        if (editor.timeSpanType.compareTo("NvsTimelineTimeSpanExt") == 0) {
            return;
        }

        Math.floor(scrollX / editor.pixelPerMicrosecond + 0.5);

        editor.spanScrollView.scrollTo(scrollX, 0);
        int size = editor.timeSpanList.size();

        for (int i = 0; i < size; i++) {
            NvsTimelineTimeSpan timeSpan = editor.timeSpanList.get(i);
            long inPoint = timeSpan.getInPoint();
            // The visible window runs from the time at x=0 to the time at twice halfScreenWidth. A
            // span shows when it ends after the window starts and begins before the window ends.
            boolean needShow = timeSpan.getOutPoint() > editor.multiThumbnailSequenceView.mapTimelinePosFromX(0);

            NvsTimelineEditor e = editor;
            if (inPoint >= e.multiThumbnailSequenceView.mapTimelinePosFromX(e.halfScreenWidth * 2)) {
                needShow = false;
            }

            if (needShow) {
                // The parent checks stop a span from being added twice or removed while it is not
                // attached.
                if (timeSpan.getParent() == null) {
                    editor.timeSpanContainer.addView(timeSpan);
                }
            } else {
                if (timeSpan.getParent() != null) {
                    editor.timeSpanContainer.removeView(timeSpan);
                }
            }
        }
    }
}
