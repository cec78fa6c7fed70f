/*
 * Passes a click on to the span's right inner button through callOnClick, so both views run the
 * same handler.
 */
package app.timeline;

import android.view.View;

import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt;

public final class RightInnerClickListener implements View.OnClickListener {
    public final NvsTimelineTimeSpanExt ext;

    public RightInnerClickListener(NvsTimelineTimeSpanExt ext) {
        this.ext = ext;
    }

    @Override
    public final void onClick(View view) {
        ext.rightInnerButton.callOnClick();
    }
}
