/*
 * Margin layout params with an extra gravity value that is -1 when unset; the XML constructor
 * reads android:layout_gravity from the CommonLibFlowLayout_Layout styleable and keeps -1 when the
 * attribute is absent.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.syvavan.clip.module.R;

public final class FlowLayoutParams extends ViewGroup.MarginLayoutParams {
    public int gravity;

    public FlowLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        gravity = -1;
        final TypedArray layoutAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.CommonLibFlowLayout_Layout);
        try {
            this.gravity = layoutAttributes.getInt(R.styleable.CommonLibFlowLayout_Layout_android_layout_gravity, -1);
        } finally {
            // Recycling in finally releases the TypedArray even when reading the attribute throws.
            layoutAttributes.recycle();
        }
    }

    public FlowLayoutParams(int width, int height) {
        super(width, height);
        this.gravity = -1;
    }

    public FlowLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.gravity = -1;
    }
}
