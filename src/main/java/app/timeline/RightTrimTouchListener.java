/*
 * Handles dragging of the span's right trim handle. On press it shows the right adjust panel,
 * highlights the right handle and records the span's edges and raw X. On each move it shifts the
 * handle by the X delta and reports a provisional change; on release it reports a final one.
 */
package app.timeline;

import android.view.MotionEvent;
import android.view.View;

import com.syvavan.clip.module.ModuleResources;
import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt;

public final class RightTrimTouchListener implements View.OnTouchListener {

    public final NvsTimelineTimeSpanExt ext;

    public RightTrimTouchListener(NvsTimelineTimeSpanExt ext) {
        this.ext = ext;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Recomputed on every event from the current scale and rounded to the nearest pixel:
        // 1,000,000 µs at 0.0001 px/µs gives 100 px.
        ext.minSpanWidth = (int) Math.floor(ext.minSpanDuration * ext.pixelPerMicrosecond + 0.5);
        // Codes 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP; any other action falls
        // through but is still consumed.
        switch (event.getAction()) {
            case 0: {
                ext.getParent().requestDisallowInterceptTouchEvent(true);
                // Visibility 4 is INVISIBLE and 0 is VISIBLE, so only the right panel shows while
                // this handle is in use.
                ext.leftAdjustPanel.setVisibility(4);
                ext.rightAdjustPanel.setVisibility(0);
                ext.leftHandleView.setImageResource(ModuleResources.mipmap.trimline_default_left);
                ext.rightHandleView.setImageResource(ModuleResources.mipmap.trimline_select_right);
                ext.originLeft = ext.getLeft();
                ext.originRight = ext.getRight();
                ext.prevRawX = (int) event.getRawX();
                break;
            }
            case 2: {
                ext.getParent().requestDisallowInterceptTouchEvent(true);
                int newX = (int) event.getRawX();
                // A move from raw X 200 to 188 gives -12, which moves the right handle 12 px to
                // the left.
                int floor = (int) Math.floor(newX - ext.prevRawX + 0.5);
                ext.prevRawX = newX;
                NvsTimelineTimeSpanExt.moveRightHandle(ext, floor);
                NvsTimelineTimeSpanExt.notifyRightTrimChanged(ext, false);
                break;
            }
            case 1: {
                ext.getParent().requestDisallowInterceptTouchEvent(false);
                NvsTimelineTimeSpanExt.notifyRightTrimChanged(ext, true);
                break;
            }
        }

        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }
}
