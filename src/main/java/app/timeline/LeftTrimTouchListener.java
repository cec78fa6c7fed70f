/*
 * Handles dragging of the span's left trim handle. On press it shows the left adjust panel,
 * highlights the left handle and records the span's edges and raw X. On each move it shifts the
 * handle by the X delta and reports a provisional change; on release it reports a final one.
 */
package app.timeline;

import android.view.MotionEvent;
import android.view.View;

import com.syvavan.clip.module.ModuleResources;
import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt;

public final class LeftTrimTouchListener implements View.OnTouchListener {

    public final NvsTimelineTimeSpanExt ext;

    public LeftTrimTouchListener(NvsTimelineTimeSpanExt ext) {
        this.ext = ext;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Recomputed on every event from the current scale and rounded to the nearest pixel:
        // 1,000,000 µs at 0.0001 px/µs gives 100 px.
        ext.minSpanWidth = (int) Math.floor(ext.minSpanDuration * ext.pixelPerMicrosecond + 0.5);
        switch (event.getAction()) {
            // Codes 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP; any other action falls
            // through but is still consumed.
            case 0: {
                // Stops the parent from taking over the drag; ACTION_UP gives this back.
                ext.getParent().requestDisallowInterceptTouchEvent(true);
                ext.leftAdjustPanel.setVisibility(0);
                ext.rightAdjustPanel.setVisibility(4);
                ext.leftHandleView.setImageResource(ModuleResources.mipmap.trimline_select_left);
                ext.rightHandleView.setImageResource(ModuleResources.mipmap.trimline_default_right);
                ext.originLeft = ext.getLeft();
                ext.originRight = ext.getRight();
                ext.prevRawX = (int) event.getRawX();
                break;
            }
            case 2: {
                ext.getParent().requestDisallowInterceptTouchEvent(true);
                float rawX = event.getRawX();
                // The delta is rounded to the nearest pixel, so a move from raw X 100 to 112.6
                // shifts the handle 13 px.
                int floor = (int) Math.floor(rawX - ext.prevRawX + 0.5);
                ext.prevRawX = rawX;
                NvsTimelineTimeSpanExt.moveLeftHandle(ext, floor);
                NvsTimelineTimeSpanExt.notifyLeftTrimChanged(ext, false);
                break;
            }
            case 1: {
                ext.getParent().requestDisallowInterceptTouchEvent(false);
                NvsTimelineTimeSpanExt.notifyLeftTrimChanged(ext, true);
                break;
            }
        }

        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }
}
