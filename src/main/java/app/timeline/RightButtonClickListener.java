/*
 * Passes a click on to the span's right button through callOnClick, so both views run the same
 * handler.
 */
package app.timeline;

import android.view.View;

import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt;

public final class RightButtonClickListener implements View.OnClickListener {
    public final NvsTimelineTimeSpanExt ext;

    public RightButtonClickListener(NvsTimelineTimeSpanExt ext) {
        this.ext = ext;
    }

    @Override
    public final void onClick(View view) {
        ext.rightButton.callOnClick();
    }
}
