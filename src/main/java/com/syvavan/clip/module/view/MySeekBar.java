/*
 * A seek bar that draws a background bitmap and the current value as text above or below the
 * track, at a horizontal position proportional to the progress. The constructor reads the text
 * colour, size, background and orientation attributes and reserves padding for the bitmap. Each
 * onDraw rebuilds the label text and its baseline before drawing. Each touch event invalidates the
 * view so the label follows the thumb.
 */
package com.syvavan.clip.module.view;

import R.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.syvavan.clip.module.ModuleResources;

/**
 * 带有文字背景图片和特定文字颜色的进度条，在滑块位置处绘制当前进度值。
 */
public class MySeekBar extends AppCompatSeekBar {
    public Bitmap textBackground;
    public final Paint paint;
    public String text;
    public int textColor;
    public float textSize;
    public float textWidth, textY;
    public float bgWidth, bgHeight;
    public int orientation;
    /**
     * When type is 0 the label shows progress + 1; any other value shows the raw progress.
     */
    public int type = 0;

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取自定义的属性
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ModuleResources.styleable.MySeekBar, defStyleAttr, 0);
        int len = typedArray.getIndexCount();
        int index;
        // getIndexCount covers only attributes that are actually set. Unset ones keep the field
        // defaults: colour 0, size 0, a null background with zero size, and orientation 0.
        for (int i = 0; i < len; i++) {
            index = typedArray.getIndex(i);
            if (index == ModuleResources.styleable.MySeekBar_seekBar_textColor) {
                textColor = typedArray.getColor(index, Color.parseColor("#33EA4C"));
            } else if (index == ModuleResources.styleable.MySeekBar_seekBar_textSize) {
                textSize = typedArray.getDimension(index, 12);
            } else if (index == ModuleResources.styleable.MySeekBar_seekBar_textBackground) {
                int id = typedArray.getResourceId(index, ModuleResources.drawable.bg_seekbar_display);
                textBackground = BitmapFactory.decodeResource(getResources(), id);
                bgWidth = textBackground.getWidth();//这里设置背景宽度
                bgHeight = textBackground.getHeight();//这里设置背景高度
            } else if (index == ModuleResources.styleable.MySeekBar_seekBar_textOrientation) {
                orientation = typedArray.getInt(index, 1);
            }
        }
        typedArray.recycle();//回收资源
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // Example: a 60 by 40 bitmap gives 30 left and right padding and 45 top padding for
        // orientation 1. Any other orientation puts the 45 at the bottom. Half-width horizontal
        // padding lets the bitmap, drawn from x = where, sit centred over the track position.
        if (orientation == 1) {
            setPadding((int) Math.ceil(bgWidth) / 2, (int) Math.ceil(bgHeight) + 5, (int) Math.ceil(bgWidth) / 2, 0);
        } else {
            setPadding((int) Math.ceil(bgWidth) / 2, 0, (int) Math.ceil(bgWidth) / 2, (int) Math.ceil(bgHeight) + 5);
        }
    }

    private void getTextLocation() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        Logger.debug("getTextLocation getProgress() : " + getProgress());
        //起始处为0起点，和SeekBar显示不同，所以修改一下即可
        if (type == 0) {
            text = getProgress() + 1 + "";
        } else {
            text = getProgress() + "";
        }
        //获取字符串的宽度
        textWidth = paint.measureText(text);
        //文字在背景图内垂直居中时的基线位置
        float value = (bgHeight / 2) + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        // Example: bgHeight 40, ascent -12 and descent 4 give 20 + 8 - 4 = 24.
        textY = value;
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getTextLocation();
        Drawable slidButtonDrawable = getProgressDrawable();
        Rect bounds = slidButtonDrawable.getBounds();
        int width = bounds.width();
        //根据seekbar的当前值来计算text的位置
        float where = (float) (getProgress() * width) / getMax();
        float yvalue = 0;
        if (orientation == 2) {
            // Orientation 2 draws the bitmap lower by its height plus 10. Other values draw it
            // from the top.
            yvalue = bgHeight + 10;
        }
        //居中标准
        float textCenterX = where + (bgWidth - textWidth) / 2;
        float textCenterY = (float) (textY + yvalue + bgHeight * 0.16 / 2 - 10);
        if (textBackground != null) {
            canvas.drawBitmap(textBackground, where, yvalue, paint);
        }
        // Orientation 1 adds 10, which cancels the -10 above. Other orientations lift the text a
        // further 30.
        if (orientation == 1) {
            canvas.drawText(text, textCenterX, textCenterY + 10, paint);
        } else {
            canvas.drawText(text, textCenterX, textCenterY - 30, paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        invalidate(); //触发onDraw事件
        return super.onTouchEvent(event);
    }

}
