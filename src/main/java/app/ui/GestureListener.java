package app.ui;

import android.graphics.PointF;

/**
 * Receives touch gesture events. Implementers must provide every callback, even if only as a
 * no-op.
 */
public interface GestureListener {
    void onPointDown(PointF point);

    void onScrollStart(float dx, float dy, PointF point);

    void onFling(float velocityX, float velocityY, PointF point);

    void onScrollEnd();

    void onPinchExpand(PointF center, PointF delta);

    void onCancelMove();

    void onLongPress();

    void onDoubleTap();

    void onClick();
}
