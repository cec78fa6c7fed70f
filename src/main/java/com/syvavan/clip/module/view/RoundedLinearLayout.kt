/*
 * Gives a LinearLayout a solid rounded-rectangle background from a corner radius and a color, read
 * from XML attributes or set in code. Both values are stored in fields, and every change builds a
 * fresh GradientDrawable from the pair.
 */
package com.syvavan.clip.module.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.syvavan.clip.module.R

class RoundedLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var cornerRadius = 0f
    private var backgroundColor = 0

    init {
        // Without attrs, or with either attribute absent, the radius is 0 and the color is 0,
        // which is fully transparent.
        if (attrs != null) {
            context.obtainStyledAttributes(
                attrs,
                R.styleable.RoundedLinearLayout
            ).apply {
                cornerRadius = getDimension(R.styleable.RoundedLinearLayout_cornerRadius, 0f)
                backgroundColor = getColor(R.styleable.RoundedLinearLayout_backgroundColor, 0)
                recycle()
            }
        }

        // 设置圆角背景
        val drawable = GradientDrawable().apply {
            setColor(backgroundColor)
            cornerRadius = this@RoundedLinearLayout.cornerRadius
        }
        background = drawable
    }

    // 设置圆角大小（单位为像素）
    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        // Rebuilding from both stored fields keeps the current color when only the radius changes,
        // and the color setter below does the same for the radius.
        val drawable = GradientDrawable().apply {
            setColor(backgroundColor)
            cornerRadius = this@RoundedLinearLayout.cornerRadius
        }
        background = drawable
    }

    // 设置背景颜色
    fun setRoundedBackgroundColor(color: Int) {
        backgroundColor = color
        val drawable = GradientDrawable().apply {
            setColor(backgroundColor)
            cornerRadius = this@RoundedLinearLayout.cornerRadius
        }
        background = drawable
    }
}
