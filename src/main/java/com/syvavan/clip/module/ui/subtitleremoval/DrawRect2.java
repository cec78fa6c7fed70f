/*
 * A DrawRect variant that, when inflated from XML, draws with an add icon bitmap and a white
 * paint.
 */
package com.syvavan.clip.module.ui.subtitleremoval;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;

import com.syvavan.clip.module.ModuleResources;
import com.syvavan.clip.module.view.DrawRect;

public class DrawRect2 extends DrawRect {
    public DrawRect2(Context context) {
        super(context);
    }

    public DrawRect2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the XML-inflation constructor loads the add icon, so instances built from code keep
        // whatever bitmap DrawRect provides.
        this.bitmap = BitmapFactory.decodeResource(getResources(), ModuleResources.mipmap.icon_add);
    }

    @Override
    public final void initPaint() {
        super.initPaint();
        // The color is set after super.initPaint(), so white overrides any color the base class
        // assigned.
        this.paint.setColor(Color.parseColor("#FFFFFF"));
    }
}
