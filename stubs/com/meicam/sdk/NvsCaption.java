// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a caption, its
// text, look and place. Positions are canonical coordinates: timeline pixels, origin at the picture's
// centre, y up. The text box is estimated from the text and font size (nothing is rendered).
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NvsCaption {
    String text;
    String fontFilePath;
    String styleId;
    float outlineWidth;
    boolean bold;
    int weight;
    int textAlignment;
    boolean drawOutline;
    NvsColor outlineColor = new NvsColor(0, 0, 0, 1);
    NvsColor backgroundColor = new NvsColor(0, 0, 0, 0);
    float backgroundRadius;
    NvsColor shadowColor = new NvsColor(0, 0, 0, 0);
    PointF shadowOffset = new PointF();
    NvsColor textColor = new NvsColor(1, 1, 1, 1);
    float fontSize = 72f;
    float opacity = 1f;
    float scaleX = 1f;
    float scaleY = 1f;
    float rotationZ;
    boolean verticalLayout;
    float zValue;
    final PointF translation = new PointF();
    PointF anchorPoint = new PointF();
    String animation = "";
    String inAnimation = "";
    String outAnimation = "";
    int animationPeriodMs;
    int inAnimationMs;
    int outAnimationMs;
    final Map<String, TreeMap<Long, Double>> keyframes = new HashMap<>();

    NvsCaption(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Applies an installed caption style package; false when the package is not installed. */
    public boolean applyCaptionStyle(String packageId) {
        NvsStreamingContext ctx = NvsStreamingContext.getInstance();
        if (packageId == null || ctx == null || !ctx.getAssetPackageManager().isInstalled(packageId)) {
            return false;
        }
        styleId = packageId;
        return true;
    }

    public void setFontByFilePath(String path) {
        fontFilePath = path;
    }

    public String getFontFilePath() {
        return fontFilePath;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float width) {
        outlineWidth = width;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int alignment) {
        textAlignment = alignment;
    }

    public boolean getDrawOutline() {
        return drawOutline;
    }

    public void setDrawOutline(boolean draw) {
        drawOutline = draw;
    }

    public NvsColor getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(NvsColor color) {
        outlineColor = color;
    }

    public NvsColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(NvsColor color) {
        backgroundColor = color;
    }

    public float getBackgroundRadius() {
        return backgroundRadius;
    }

    public void setBackgroundRadius(float radius) {
        backgroundRadius = radius;
    }

    public NvsColor getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(NvsColor color) {
        shadowColor = color;
    }

    public PointF getShadowOffset() {
        return shadowOffset;
    }

    public void setShadowOffset(PointF offset) {
        shadowOffset = offset == null ? new PointF() : new PointF(offset.x, offset.y);
    }

    public NvsColor getTextColor() {
        return textColor;
    }

    public void setTextColor(NvsColor color) {
        textColor = color;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scale) {
        scaleX = scale;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scale) {
        scaleY = scale;
    }

    public boolean getVerticalLayout() {
        return verticalLayout;
    }

    public void setVerticalLayout(boolean vertical) {
        verticalLayout = vertical;
    }

    public float getZValue() {
        return zValue;
    }

    public void setZValue(float z) {
        zValue = z;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public PointF getCaptionTranslation() {
        return new PointF(translation.x, translation.y);
    }

    public PointF getAnchorPoint() {
        return new PointF(anchorPoint.x, anchorPoint.y);
    }

    public void setAnchorPoint(PointF point) {
        anchorPoint = point == null ? new PointF() : new PointF(point.x, point.y);
    }

    /** 0 for an ordinary caption. */
    public int getCategory() {
        return 0;
    }

    /** 0: the caption plays no role in a theme. */
    public int getRoleInTheme() {
        return 0;
    }

    /** Moves the caption by offset (canonical units). */
    public void translateCaption(PointF offset) {
        if (offset != null) {
            translation.offset(offset.x, offset.y);
        }
    }

    /** Scales the caption by scale about anchor (canonical point; the caption's centre when null). */
    public void scaleCaption(float scale, PointF anchor) {
        if (anchor != null) {
            translation.set(anchor.x + (translation.x - anchor.x) * scale, anchor.y + (translation.y - anchor.y) * scale);
        }
        scaleX *= scale;
        scaleY *= scale;
    }

    /** Turns the caption about its centre by degrees, counter-clockwise. */
    public void rotateCaption(float degrees) {
        rotationZ += degrees;
    }

    /** The four corners of the text box (top-left, bottom-left, bottom-right, top-right), canonical. */
    public List<PointF> getCaptionBoundingVertices(int boxType) {
        float w = 0;
        String[] lines = (text == null ? "" : text).split("\n", -1);
        for (String line : lines) {
            float lw = 0;
            for (int i = 0; i < line.length(); i++) {
                lw += line.charAt(i) < 0x2e80 ? fontSize * 0.55f : fontSize;
            }
            w = Math.max(w, lw);
        }
        float h = lines.length * fontSize;
        if (verticalLayout) {
            float t = w;
            w = h;
            h = t;
        }
        float hw = w * scaleX / 2;
        float hh = h * scaleY / 2;
        double rad = Math.toRadians(rotationZ);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float[][] corners = {{-hw, hh}, {-hw, -hh}, {hw, -hh}, {hw, hh}};
        List<PointF> out = new ArrayList<>();
        for (float[] c : corners) {
            out.add(new PointF(translation.x + c[0] * cos - c[1] * sin, translation.y + c[0] * sin + c[1] * cos));
        }
        return out;
    }

    /** The upright rectangle around the turned text box, corners in the same order. */
    public List<PointF> getBoundingRectangleVertices() {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (PointF p : getCaptionBoundingVertices(0)) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        List<PointF> out = new ArrayList<>();
        out.add(new PointF(minX, maxY));
        out.add(new PointF(minX, minY));
        out.add(new PointF(maxX, minY));
        out.add(new PointF(maxX, maxY));
        return out;
    }

    /** Removes the keyframe of param at timeUs (from the caption's start); false when there is none. */
    public boolean removeKeyframeAtTime(String param, long timeUs) {
        TreeMap<Long, Double> frames = keyframes.get(param);
        return frames != null && frames.remove(timeUs) != null;
    }

    public boolean applyModularCaptionAnimation(String packageId) {
        String applied = checkedAnimation(packageId);
        if (applied == null) {
            return false;
        }
        animation = applied;
        return true;
    }

    public boolean applyModularCaptionInAnimation(String packageId) {
        String applied = checkedAnimation(packageId);
        if (applied == null) {
            return false;
        }
        inAnimation = applied;
        return true;
    }

    public boolean applyModularCaptionOutAnimation(String packageId) {
        String applied = checkedAnimation(packageId);
        if (applied == null) {
            return false;
        }
        outAnimation = applied;
        return true;
    }

    /** "" clears the animation; another id must be an installed package (else null: not applied). */
    private static String checkedAnimation(String packageId) {
        if (packageId == null || packageId.isEmpty()) {
            return "";
        }
        NvsStreamingContext ctx = NvsStreamingContext.getInstance();
        return ctx != null && ctx.getAssetPackageManager().isInstalled(packageId) ? packageId : null;
    }

    public void setModularCaptionAnimationPeroid(int periodMs) {
        animationPeriodMs = periodMs;
    }

    public void setModularCaptionInAnimationDuration(int durationMs) {
        inAnimationMs = durationMs;
    }

    public void setModularCaptionOutAnimationDuration(int durationMs) {
        outAnimationMs = durationMs;
    }
}
