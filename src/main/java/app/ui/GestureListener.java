/*
 * Callbacks a touch handler calls for pointer down, start, move, fling with scale and rotation,
 * pinch, long press, double tap, end and cancel.
 */
package app.ui;

import android.graphics.PointF;

public interface GestureListener {
    void onPointDown(PointF point);

    void onStart();

    void onMove(float x, float y, PointF point);

    void onFling(float scale, float rotation, PointF point);

    void onPinch(PointF prePoint, PointF nowPoint);

    void onLongPress();

    void onDoubleTap();

    void onEnd();

    void onCancel();
}
