/*
 * View group that places its children in a grid of equal-width cells. setAdapter adds one child
 * per adapter item and works out the row count, the cells per row and the rowHeights array.
 * onMeasure and onLayout both read these, so setAdapter must run before the first measure.
 * onMeasure sizes cells from the width and makes every cell in a row as tall as its tallest child.
 * onLayout places rows top to bottom with the configured spacing, or centers a single short row
 * when centered is set.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.urs.android.accountmanager.R;

/**
 * 通用的GridLayout封装
 *
 */
public class GridLayout extends ViewGroup {

    static final int DEFAULT_HORIZONTAL_SPACING = 10;
    static final int DEFAULT_VERTICAL_SPACING = 10;
    /**
     * Static, so the value is shared by every GridLayout; when nonzero it fixes the number of rows
     * counted into the measured height.
     */
    static int minRows;
    /**
     * Computed in onMeasure and reused by onLayout as the width of every cell.
     */
    int cellWidth;
    private boolean centered;
    private int[] rowHeights;
    private int columns = 4;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int itemsPerRow;
    private int rowCount;

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styled attribute 0 is the horizontal spacing, 1 the column count (default 3) and 2 the
     * vertical spacing; without attributes, columns stays 4 and both spacings stay 0.
     */
    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);
            horizontalSpacing = arr.getDimensionPixelSize(0, 0);
            verticalSpacing = arr.getDimensionPixelSize(2, 0);
            columns = arr.getInt(1, 3);
            arr.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int i;
        int j;
        int v5;
        int offset;
        // With fewer children than columns and centering on, the row is centered in the measured
        // size, so two 100 px cells with 10 px spacing in a 400 px wide view start at x 95.
        if (childCount < columns && centered) {
            x = (getMeasuredWidth() / 2) - (((childCount - 1) * horizontalSpacing + (cellWidth * childCount)) / 2);
            y = (getMeasuredHeight() / 2) - rowHeights[0] / 2;
            for (v5 = 0; v5 < childCount; ++v5) {
                View view = getChildAt(v5);
                if (view.getVisibility() != GONE) {
                    view.layout(x, y, x + cellWidth, y + view.getMeasuredHeight());
                    x = view.getRight() + verticalSpacing;
                }
            }
        } else {
            // A GONE child still uses up its slot index but does not move x, so the next visible
            // child takes its place.
            for (offset = 0, j = 0; j < rowCount; ++j) {
                x = getPaddingLeft();
                if (j != 0) {
                    // Each row starts below the previous row's height plus the vertical spacing.
                    y += rowHeights[j - 1] + verticalSpacing;
                }
                for (i = 0; i < itemsPerRow && offset < childCount; ++i, ++offset) {
                    View view = getChildAt(offset);
                    if (view.getVisibility() != GONE) {
                        view.layout(x, y, x + cellWidth, y + view.getMeasuredHeight());
                        x = view.getRight() + horizontalSpacing;
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight;
        int offset = 0;
        int j;
        int i;
        int originWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Width left for cells after spacing and padding; for 400 px, 4 columns, 10 px spacing and
        // no padding this is 370, giving a cell width of 92 after truncation.
        int actualWidth = originWidth - ((columns - 1) * horizontalSpacing) - getPaddingLeft() - getPaddingRight();
        cellWidth = ((int) (actualWidth / (float) columns));
        int childCount = getChildCount();
        // Each row is measured twice: first at cell width to find the tallest child, then with
        // every child forced to that height so the row's cells line up.
        for (j = 0; j < rowCount; ++j) {
            maxHeight = 0;
            for (i = 0; i < itemsPerRow && offset < childCount; ++i, ++offset) {
                View view = getChildAt(offset);
                if (view.getVisibility() != GONE) {
                    view.getLayoutParams().width = cellWidth;
                    measureChild(view, widthMeasureSpec, heightMeasureSpec);
                    maxHeight = Math.max(maxHeight, view.getVisibility() == GONE
                            ? 0 : view.getMeasuredHeight());
                }
            }
            rowHeights[j] = maxHeight;
            for (i = 0; i < itemsPerRow; ++i) {
                // This matches offset in the first pass, because every full row holds itemsPerRow
                // children.
                int childIndex = j * itemsPerRow + i;
                if (childIndex < childCount) {
                    View view = getChildAt(childIndex);
                    if (view.getVisibility() != GONE) {
                        view.getLayoutParams().height = maxHeight;
                        measureChild(view, widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
        // With minRows set, each row of zero height copies the last nonzero height before it, so
        // empty rows after a filled one still take space.
        int rows = minRows;
        if (rows != 0) {
            // 空行沿用上一行的高度
            i = 0;
            for (j = 0; j < rowHeights.length; j++) {
                if (rowHeights[j] != 0) {
                    i = rowHeights[j];
                } else {
                    rowHeights[j] = i;
                }
            }
        } else {
            rows = rowCount;
        }
        int totalHeight = 0;
        // Spacing is added only between rows: heights of 50 and 50 with 10 px spacing sum to 110,
        // before padding.
        for (j = 0; j < rows; j++) {
            totalHeight += rowHeights[j] + (j == 0 ? 0 : verticalSpacing);
        }
        maxHeight = totalHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(originWidth, maxHeight);
    }

    public void setAdapter(BaseAdapter baseAdapter) {
        // A null or empty adapter sets rowHeights to an empty array and adds no children; views
        // added earlier stay.
        if (baseAdapter == null || baseAdapter.getCount() == 0) {
            rowHeights = new int[0];
            return;
        }
        int count = baseAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            View view = baseAdapter.getView(i, null, this);
            // Children are appended with wrap-content params; earlier children are not removed, so
            // a second call adds to them.
            addView(view, new ViewGroup.LayoutParams(-2, -2));
        }
        int originChildCount = getChildCount();
        // The row count is the ceiling of children over columns: 10 children in 4 columns give 2.5
        // and so 3 rows, while 8 give exactly 2.
        float actualRowCount = (float) originChildCount / (float) columns;
        int maxRowCount = (int) actualRowCount;
        if (maxRowCount == actualRowCount) {
            rowCount = maxRowCount;
        } else {
            rowCount = 1 + maxRowCount;
        }
        // Sized for at least minRows rows, so the minRows branch of onMeasure can index every row.
        rowHeights = new int[Math.max(minRows, rowCount)];
        // 是否小于每行应有列的数量，如果是的话，相当于只有一行，所有的itemsPerRow就等于已有的列数
        itemsPerRow = (originChildCount >= columns)
                ? columns : originChildCount;
    }
}
