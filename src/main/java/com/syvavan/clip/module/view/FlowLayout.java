/*
 * Lays out visible children left to right and wraps to a new row when the next child's outer width
 * would pass the width inside the horizontal padding. onMeasure sums row widths and heights to
 * size the view. onLayout regroups the children into rows, filling the three parallel row lists,
 * and then places each child. The layout gravity moves every row horizontally and the block of
 * rows vertically. A child's own gravity moves it vertically within its row. Children with
 * MATCH_PARENT height are measured again so they fill their row's height.
 */
package com.syvavan.clip.module.view;

import app.ui.FlowLayoutParams;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.syvavan.clip.module.ModuleResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：按照从左到右、从上到下的规则排列子视图，一行放不下时自动换行。
 * <p>
 *     整体对齐方式由 {@link #setGravity(int)} 控制，行内子视图的垂直对齐方式由 {@link FlowLayoutParams} 的 gravity 控制。
 * </p>
 */
public class FlowLayout extends ViewGroup {
    private static final int DEFAULT_HORIZONTAL_GRAVITY = Gravity.START;
    private static final int DEFAULT_VERTICAL_GRAVITY = Gravity.TOP;
    private static final int DEFAULT_GRAVITY = DEFAULT_HORIZONTAL_GRAVITY | DEFAULT_VERTICAL_GRAVITY;
    /**
     * Writing this public field directly skips the default filling and the requestLayout call that
     * setGravity performs.
     */
    public int gravity = DEFAULT_GRAVITY;
    /**
     * These three lists run in parallel and hold one entry per row at the same index. Each
     * onLayout clears and refills them. rows holds the children, rowHeights holds the tallest
     * outer height in the row, and rowStartX holds the row's left x.
     */
    public final ArrayList<List<View>> rows = new ArrayList<>();
    public final ArrayList<Integer> rowHeights = new ArrayList<>();
    public final ArrayList<Integer> rowStartX = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context, null, 0);
        // With no AttributeSet and no default style, the value can only come from the context's
        // theme. A result of -1 means the attribute is absent, and 0 also leaves the default
        // gravity in place.
        final TypedArray a = context.obtainStyledAttributes(null,
                ModuleResources.styleable.CommonLibFlowLayout, 0, 0);
        try {
            int index = a.getInt(ModuleResources.styleable.CommonLibFlowLayout_android_gravity, -1);
            if (index > 0) {
                setGravity(index);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // onLayout and onMeasure cast each child's params to FlowLayoutParams, and these three
        // factories create that type.
        return new FlowLayoutParams(FlowLayoutParams.MATCH_PARENT, FlowLayoutParams.MATCH_PARENT);
    }
 
    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }
 
    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        rowStartX.clear();

        // The width excludes horizontal padding, but the height is the full view height and is
        // used only for the vertical gravity offset.
        final int self_width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int self_height = getHeight();

        int total_height = getPaddingTop();
        int total_width = 0;
        int max_height = 0;
        float start_x_ratio = 0; // 控制行之间的水平偏移量
        // Under this mask START and END reduce to LEFT and RIGHT, so END also right-aligns. Any
        // value other than centre or right keeps the ratio at 0.
        int gravity_horizontal = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        if (gravity_horizontal == Gravity.CENTER_HORIZONTAL) {
            start_x_ratio = 0.5f;
        } else if (gravity_horizontal == Gravity.RIGHT) {
            start_x_ratio = 1.0f;
        }
        List<View> row_views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }
            FlowLayoutParams flayoutParams = (FlowLayoutParams) view.getLayoutParams();
            int view_width = view.getMeasuredWidth() + flayoutParams.leftMargin + flayoutParams.rightMargin;
            int view_height = view.getMeasuredHeight() + flayoutParams.bottomMargin + flayoutParams.topMargin;
            // Wraps against the width inside the horizontal padding. If the current row is still
            // empty, a child wider than the view first records an empty row of height 0, which
            // adds no height.
            if ((total_width + view_width) > self_width) {
                rowHeights.add(max_height);
                rows.add(row_views);
                // Example: with self_width 300, a row 200 wide and centred gravity, the row starts
                // at paddingLeft + (300 - 200) * 0.5 = paddingLeft + 50.
                rowStartX.add(getPaddingLeft() + (int) ((self_width - total_width) * start_x_ratio));
                total_height += max_height;
                max_height = 0;
                total_width = 0;
                row_views = new ArrayList<>();
            }
            total_width += view_width;
            max_height = Math.max(max_height, view_height);
            row_views.add(view);
        }
        // Closes the row still open after the loop. With no visible children this records a single
        // empty row of height 0.
        rowHeights.add(max_height);
        rows.add(row_views);
        rowStartX.add(getPaddingLeft() + (int) ((self_width - total_width) * start_x_ratio));
        total_height += max_height;

        // 所有行整体的垂直偏移量
        int start_y_offset = 0;
        // total_height starts at paddingTop and adds the row heights, but it leaves out bottom
        // padding. Example: height 500, paddingTop 20 and rows totalling 200 give total_height
        // 220. Centre gives an offset of 140, and bottom gives 280, so the first row's top is 20 +
        // 280 = 300 and the last row ends at 500.
        int gravity_vertical = (gravity & Gravity.VERTICAL_GRAVITY_MASK);
        if (gravity_vertical == Gravity.CENTER_VERTICAL) {
            start_y_offset = (self_height - total_height) / 2;
        } else if (gravity_vertical == Gravity.BOTTOM) {
            start_y_offset = self_height - total_height;
        }
        // 布局所有视图
        int row_top = getPaddingTop();
        int row_count = rows.size();
        for (int row_index = 0; row_index < row_count; row_index++) {
            int row_height = rowHeights.get(row_index); // 获取行的最高视图高度

            row_views = rows.get(row_index); // 获取行集合
            int start_x = rowStartX.get(row_index); // 行的水平偏移量
            int row_view_count = row_views.size(); // 获取当行包含的视图数量
            for (int i = 0; i < row_view_count; i++) {
                View view = row_views.get(i);
                if (view.getVisibility() == GONE) {
                    continue;
                }
                FlowLayoutParams flayoutParams = (FlowLayoutParams) view.getLayoutParams();
                /*
                    如果高度是匹配父布局，那么在摆放前重新测量一次，使其高度占满所在行的行高。
                 */
                if (flayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // onMeasure gives MATCH_PARENT-height children at most the parent's height, or
                    // an unspecified height. Only here, once row heights are known, are they
                    // stretched. The width rules match onMeasure but use this view's padded width.
                    int with_spec = MeasureSpec.AT_MOST;
                    int width = self_width;
                    if (flayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        width = self_width - flayoutParams.leftMargin - flayoutParams.rightMargin;
                        with_spec = MeasureSpec.EXACTLY;
                    } else if (flayoutParams.width >= 0) {
                        width = flayoutParams.width;
                        with_spec = MeasureSpec.EXACTLY;
                    }

                    int height_spec = MeasureSpec.EXACTLY;
                    // The row height already includes the tallest child's margins, so this child's
                    // margins are taken off. Example: a row of 60 with margins 5 and 5 gives an
                    // exact height of 50.
                    int height = row_height - flayoutParams.topMargin - flayoutParams.bottomMargin;
                    view.measure(
                            MeasureSpec.makeMeasureSpec(width, with_spec),
                            MeasureSpec.makeMeasureSpec(height, height_spec)
                    );
                }

                // 【必须放在重新测量后面，否则width和height属性不正确】
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                int start_y = 0; // 行内单行视图的垂直偏移量
                // Only an exact CENTER_VERTICAL, CENTER or BOTTOM moves the child. A combined
                // value such as BOTTOM|RIGHT fails the equality tests and stays at the top.
                // Example: row 60, child 40, no margins gives 10 for centre and 20 for bottom.
                if (Gravity.isVertical(flayoutParams.gravity)) {
                    if (flayoutParams.gravity == Gravity.CENTER_VERTICAL || flayoutParams.gravity == Gravity.CENTER) {
                        start_y = (row_height - height - flayoutParams.topMargin - flayoutParams.bottomMargin) / 2;
                    } else if (flayoutParams.gravity == Gravity.BOTTOM) {
                        start_y = row_height - height - flayoutParams.topMargin - flayoutParams.bottomMargin;
                    }
                }

                int left = start_x + flayoutParams.leftMargin;
                int top = row_top + flayoutParams.topMargin + start_y + start_y_offset;
                int right = left + width;
                int bottom = top + height;
                view.layout(left, top, right, bottom);
                // The next child starts after this child's full outer width, so its left margin
                // follows this child's right margin.
                start_x = start_x + width + flayoutParams.leftMargin + flayoutParams.rightMargin;
            }
            row_top += row_height;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 可用宽度 = 父容器宽度 - 水平内边距
        int measure_width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int measure_height = MeasureSpec.getSize(heightMeasureSpec);
        int width_spec_mode = MeasureSpec.getMode(widthMeasureSpec);
        int height_spec_mode = MeasureSpec.getMode(heightMeasureSpec);

        int max_width = 0; // 存储能正常摆放下的最大宽度
        int total_width = 0; // 临时存储当前行的宽度

        int max_height = 0; // 存储当前行最高的视图
        int total_height = getPaddingTop() + getPaddingBottom(); // 临时存储父布局的理论高度

        int child_count = getChildCount();

        View child;
        boolean isLastChildView;
        for (int i = 0; i < child_count; i++) {
            child = getChildAt(i);
            // The final row is added to the totals exactly once, either in the GONE branch or
            // after the wrap check, whichever branch the last index takes. With no children the
            // loop never runs, so the width is 0 and the height is the vertical padding.
            isLastChildView = i == (child_count - 1);
            if (child.getVisibility() == GONE) {
                if (isLastChildView) {
                    max_width = Math.max(max_width, total_width);
                    total_height += max_height;
                }
                continue;
            }
            int previous_width = total_width;
            // This first measurement accounts for the space already used. The child.measure call
            // below replaces its result and ignores the used space.
            measureChildWithMargins(child, widthMeasureSpec, total_width, heightMeasureSpec, total_height);

            // 获取子视图的布局参数，根据布局参数来重置子视图的已测量宽高
            FlowLayoutParams flayoutParams = (FlowLayoutParams) child.getLayoutParams();

            int width_spec = MeasureSpec.UNSPECIFIED;
            int height_spec = MeasureSpec.UNSPECIFIED;

            int width = 0;
            int height = 0;
            // 子视图宽度为匹配父视图
            if (flayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                // 子视图的宽度 = 父布局的可用宽度 - 子视图的水平外边距
                width_spec = MeasureSpec.EXACTLY;
                width = measure_width - (flayoutParams.leftMargin + flayoutParams.rightMargin);
            }
            // 子视图宽度为包裹内容
            else if (flayoutParams.width < 0) { // -2
                width_spec = MeasureSpec.AT_MOST;
                width = measure_width;
            }
            // 子视图宽度为固定尺寸
            else {
                width_spec = MeasureSpec.EXACTLY;
                width = flayoutParams.width;
            }

            // 子视图高度为固定尺寸
            if (flayoutParams.height >= 0) {
                height_spec = MeasureSpec.EXACTLY;
                height = flayoutParams.height;
            }
            // 子视图测量尺寸不确定
            else if (height_spec_mode == MeasureSpec.UNSPECIFIED){
                height_spec = MeasureSpec.UNSPECIFIED;
                height = 0;
            }
            // 其他模式
            else {
                height_spec = MeasureSpec.AT_MOST;
                height = measure_height;
            }

            // 按布局参数重新测量子视图
            child.measure(
                    MeasureSpec.makeMeasureSpec(width, width_spec),
                    MeasureSpec.makeMeasureSpec(height, height_spec)
            );

            int child_width = child.getMeasuredWidth() + flayoutParams.leftMargin + flayoutParams.rightMargin;
            int child_height = child.getMeasuredHeight() + flayoutParams.topMargin + flayoutParams.bottomMargin;

            total_width += child_width;
            // Example: measure_width 300 and outer widths 120, 120 and 100. The third child makes
            // 340, so a row of width 240 is closed and a new row of width 100 begins with that
            // child.
            if (total_width > measure_width) { // 换行：以每一行内尺寸最大的子视图作为行高
                max_width = Math.max(max_width, previous_width);
                total_height += max_height;
                max_height = child_height;
                total_width = child_width;
            } else {
                max_height = Math.max(max_height, child_height);
            }

            // 最后一个子视图：把最后一行计入总尺寸
            if (isLastChildView) { // 最后一行的高度
                max_width = Math.max(max_width, total_width);
                total_height += max_height;
            }
        }

        // 非精确模式时使用测量出的尺寸，total_height 已包含垂直内边距
        int view_width = getPaddingLeft() + max_width + getPaddingRight();
        // In AT_MOST mode the reported width is the content width plus padding, not the spec size.
        // The non-exact height uses total_height, which already holds both vertical paddings.
        setMeasuredDimension(width_spec_mode != MeasureSpec.EXACTLY ? view_width : MeasureSpec.getSize(widthMeasureSpec),
                height_spec_mode == MeasureSpec.EXACTLY ? measure_height : total_height);
    }

    /**
     * 设置子视图的对齐方式
     * <p>
     *     未指定水平方向时默认靠左（START），未指定垂直方向时默认靠上（TOP）。
     * </p>
     * @param gravity 对齐方式，取值为 {@link Gravity} 中的常量组合
     */
    public void setGravity(int gravity){
        // The comparison uses the raw argument before defaults are added. The relative mask counts
        // START and END as horizontal gravity.
        if (this.gravity != gravity) {
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0) {
                gravity |= DEFAULT_HORIZONTAL_GRAVITY;
            }

            if ((Gravity.VERTICAL_GRAVITY_MASK & gravity) == 0) {
                gravity |= DEFAULT_VERTICAL_GRAVITY;
            }

            this.gravity = gravity;

            requestLayout();
        }
    }
}
