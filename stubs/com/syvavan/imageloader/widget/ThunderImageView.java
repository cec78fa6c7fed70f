// Stand-in for the maker's image loader library com.syvavan.imageloader (not served), written from its
// callers: the ImageView it loads into.
package com.syvavan.imageloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThunderImageView extends ImageView {
    public ThunderImageView(Context context) {
        super(context);
    }

    public ThunderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
