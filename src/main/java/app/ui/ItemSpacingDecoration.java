/*
 * Adds a fixed pixel gap between RecyclerView items and paints each gap with a transparent fill.
 * getItemOffsets reserves the gap and onDraw paints strips of the same width beside each child,
 * both branching on mode: 0 puts the gap left of an item, 1 above it, 2 right of and below grid
 * cells, and any other value below it. The constructor always sets mode to 0.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int mode;
    /**
     * Width in pixels used both for the insets and for the painted strips.
     */
    public final int spacing;
    public final Paint paint;

    public ItemSpacingDecoration(int spacing) {
        this.mode = 0;
        if (this.mode != 0 && this.mode != 1 && this.mode != 2) {
            throw new IllegalArgumentException("CommonItemDecoration\uff1a\u5206\u5272\u7ebf\u7c7b\u578b\u8bbe\u7f6e\u5f02\u5e38");
        }
        this.spacing = spacing;
        // The fill is transparent, so the painted strips leave whatever is behind them showing;
        // giving the paint a colour is what would make the gaps visible.
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.TRANSPARENT);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view without an adapter position gets -1 here, which in mode 0 still counts as a
        // non-first item and receives a left gap.
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter outRect is left untouched, so the item gets no gap.
        if (adapter != null) {
            int total = adapter.getItemCount();
            switch (mode) {
                case 0:
                    // Skipping position 0 keeps gaps only between items: with spacing 10,
                    // positions 0, 1 and 2 get left insets of 0, 10 and 10.
                    if (itemPosition != 0) {
                        outRect.set(spacing, 0, 0, 0);
                        return;
                    }
                    return;
                case 1:
                    // Same rule vertically: every item except the first gets the gap on top.
                    if (itemPosition != 0) {
                        outRect.set(0, spacing, 0, 0);
                        return;
                    }
                    return;
                case 2:
                    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                        // Row count rounds up: 7 items in 3 spans give 7 / 3 + 1 = 3 rows, and
                        // position 4 sits in row 4 / 3 + 1 = 2.
                        int lastRowCount = total % spanCount > 0 ? 1 : 0;
                        int rowCount = total / spanCount + lastRowCount;
                        int currentRow = itemPosition / spanCount + 1;
                        // Cells before the last row get a bottom gap, plus a right gap unless they
                        // end their row; in the 7-item example, position 4 gets right and bottom,
                        // position 5 only bottom, position 6 only right, and a last-row cell that
                        // ends its row gets none.
                        if (currentRow < rowCount && (itemPosition + 1) % spanCount != 0) {
                            outRect.set(0, 0, spacing, spacing);
                            return;
                        } else if (currentRow < rowCount && (itemPosition + 1) % spanCount == 0) {
                            outRect.set(0, 0, 0, spacing);
                            return;
                        } else if (currentRow == rowCount && (itemPosition + 1) % spanCount != 0) {
                            outRect.set(0, 0, spacing, 0);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        // Grid mode with any layout manager other than GridLayoutManager adds no
                        // gap.
                        return;
                    }
                default:
                    // Any other mode puts the gap below every item except the last.
                    if (itemPosition != total - 1) {
                        outRect.set(0, 0, 0, spacing);
                        return;
                    }
                    return;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount;
        int i;
        int left;
        int top;
        int right;
        int spanCount;
        int lastRowCount;
        int offset;
        int edge;
        // Each branch walks the currently attached children and paints the side that
        // getItemOffsets reserves for the same mode.
        if (this.mode != 0) {
            if (this.mode != 2) {
                childCount = parent.getChildCount();
                i = 0;
                while (i < childCount) {
                    View childView = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
                    // Here left holds the strip's top y and top holds its bottom y: the strip
                    // spans spacing pixels above the child's top margin, across to its right
                    // margin, and in a grid it also starts spacing pixels further left.
                    left = (childView.getTop() - params.topMargin) - this.spacing;
                    right = childView.getRight() + params.rightMargin;
                    top = childView.getTop() - params.topMargin;
                    if (parent.getLayoutManager() instanceof GridLayoutManager) {
                        edge = childView.getLeft() - params.leftMargin;
                        offset = this.spacing;
                    } else {
                        edge = childView.getLeft();
                        offset = params.leftMargin;
                    }
                    canvas.drawRect(edge - offset, left, right, top, this.paint);
                    ++i;
                }
            } else {
                childCount = parent.getChildCount();

                for (int position = 0; position < childCount; ++position) {
                    View childView = parent.getChildAt(position);
                    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                        // Rows are counted from the attached children, and position is the index
                        // among them rather than the adapter position, so the last-row and
                        // last-column tests apply to the visible set.
                        lastRowCount = childCount % spanCount > 0 ? 1 : 0;
                        int rowCount = childCount / spanCount + lastRowCount;
                        // Bottom strip for cells above the last counted row, running from the
                        // child's left margin to spacing pixels past its right margin.
                        if (position / spanCount + 1 < rowCount) {
                            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
                            left = childView.getLeft() - params.leftMargin;
                            top = childView.getBottom() + params.bottomMargin;
                            int bottom = this.spacing + top;
                            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                                edge = childView.getRight() + params.rightMargin;
                                offset = this.spacing;
                            } else {
                                edge = childView.getRight();
                                offset = params.rightMargin;
                            }
                            canvas.drawRect((float) left, (float) top, (float) (edge + offset), (float) bottom, this.paint);
                        }

                        // Right strip for cells that do not end a row, running from spacing pixels
                        // above the top margin down to the bottom margin.
                        if ((position + 1) % spanCount != 0) {
                            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
                            left = childView.getRight() + params.rightMargin;
                            right = this.spacing + left;
                            int bottom = childView.getBottom() + params.bottomMargin;
                            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                                edge = childView.getTop() - params.topMargin;
                                offset = this.spacing;
                            } else {
                                edge = childView.getTop();
                                offset = params.topMargin;
                            }
                            canvas.drawRect((float) left, (float) (edge - offset), (float) right, (float) bottom, this.paint);
                        }
                    }
                }
            }
        } else {
            childCount = parent.getChildCount();
            i = 0;

            while (i < childCount) {
                View childView = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
                // In mode 0, left holds the strip's left x, right holds its top y and top holds
                // its right x, so the strip covers the spacing pixels just left of the child's
                // left margin, starting at its top margin.
                left = (childView.getLeft() - this.spacing) - params.leftMargin;
                right = childView.getTop() - params.topMargin;
                top = childView.getLeft() - params.leftMargin;
                // In a grid the strip ends spacing pixels below the bottom margin; in other
                // layouts it ends at the bottom margin.
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    edge = childView.getBottom() + params.bottomMargin;
                    offset = this.spacing;
                } else {
                    edge = childView.getBottom();
                    offset = params.bottomMargin;
                }
                canvas.drawRect((float) left, (float) right, (float) top, (float) (edge + offset), this.paint);
                ++i;
            }
        }

    }
}
