/*
 * Passes a click on to the span's left handle button through callOnClick, so both views run the
 * same handler.
 */
package app.timeline;

import android.view.View;

import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt;

public final class LeftHandleClickListener implements View.OnClickListener {
    public final NvsTimelineTimeSpanExt ext;

    public LeftHandleClickListener(NvsTimelineTimeSpanExt ext) {
        this.ext = ext;
    }

    @Override
    public final void onClick(View view) {
        ext.leftHandleButton.callOnClick();
    }
}
