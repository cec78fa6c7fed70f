// Stand-in for BackgroundLibrary (com.noober.background, not served on Maven Central): builds the
// rounded, filled and outlined background drawable it is asked for.
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableCreator {

    public static class Builder {
        private Integer solidColor;
        private float cornersRadius;
        private float[] cornerRadii;
        private int strokeColor;
        private int strokeWidth;

        public Builder setSolidColor(int color) {
            solidColor = color;
            return this;
        }

        /** The same radius in pixels at every corner. */
        public Builder setCornersRadius(int radius) {
            cornersRadius = radius;
            cornerRadii = null;
            return this;
        }

        /** A radius in pixels for each corner. */
        public Builder setCornersRadius(float bottomLeft, float bottomRight, float topLeft, float topRight) {
            cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
            return this;
        }

        public Builder setStrokeColor(int color) {
            strokeColor = color;
            return this;
        }

        /** Outline width in pixels; 0 draws none. */
        public Builder setStrokeWidth(int width) {
            strokeWidth = width;
            return this;
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            if (solidColor != null) {
                drawable.setColor(solidColor);
            }
            if (cornerRadii != null) {
                drawable.setCornerRadii(cornerRadii);
            } else {
                drawable.setCornerRadius(cornersRadius);
            }
            if (strokeWidth > 0) {
                drawable.setStroke(strokeWidth, strokeColor);
            }
            return drawable;
        }
    }
}
