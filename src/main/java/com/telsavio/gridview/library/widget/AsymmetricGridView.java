package com.telsavio.gridview.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telsavio.gridview.library.AsymmetricGridViewAdapterContract;

/**
 * ListView whose rows are built by an AsymmetricGridViewAdapterContract: each row holds cells of
 * several column and row spans. The width is split into numColumns square units; the item click
 * listener receives item positions, not row positions.
 */
public class AsymmetricGridView extends ListView {

    private static final int DEFAULT_COLUMN_COUNT = 2;

    /**
     * 0 means no fixed count, so determineColumns fits as many requested column widths as the
     * space allows.
     */
    private int requestedColumnCount = 0;
    private int requestedColumnWidth;
    private int requestedHorizontalSpacing;
    private int numColumns = DEFAULT_COLUMN_COUNT;
    private int columnWidth;
    private AsymmetricGridViewAdapterContract gridAdapter;

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are 5 dp of spacing and a 160 dp column width, converted to pixels for this
        // display and truncated.
        requestedHorizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        requestedColumnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only the grid's own adapters know how to group items into rows.
        if (!(adapter instanceof AsymmetricGridViewAdapterContract)) {
            throw new UnsupportedOperationException("Adapter must implement AsymmetricGridViewAdapterContract");
        }
        gridAdapter = (AsymmetricGridViewAdapterContract) adapter;
        super.setAdapter(adapter);
    }

    /**
     * A count of 0 lets the width decide, one column per requested column width.
     */
    public void setRequestedColumnCount(int requestedColumnCount) {
        this.requestedColumnCount = requestedColumnCount;
        int oldColumns = numColumns;
        // Before the first layout the width is 0. Then only a positive count is applied, and a
        // count of 0 waits for onSizeChanged.
        if (getWidth() > 0) {
            determineColumns(getWidth() - getPaddingLeft() - getPaddingRight());
        } else if (requestedColumnCount > 0) {
            numColumns = requestedColumnCount;
        }
        // Rows are regrouped only when the column count changed, because the same count keeps the
        // same grouping.
        if (gridAdapter != null && oldColumns != numColumns) {
            gridAdapter.recalculateItemsPerRow();
        }
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        this.requestedHorizontalSpacing = spacing;
    }

    public int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * Called by the adapter when a cell is tapped; hands the item position to the listener.
     */
    public void fireOnItemClick(int position, View view) {
        if (getOnItemClickListener() != null) {
            getOnItemClickListener().onItemClick(this, view, position, view.getId());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height only leaves the columns and widths untouched.
        if (w == oldw) {
            return;
        }
        int oldColumns = numColumns;
        determineColumns(w - getPaddingLeft() - getPaddingRight());
        if (gridAdapter != null) {
            // A new count regroups the rows. The same count with a new width only redraws the
            // cells at the new columnWidth.
            if (oldColumns != numColumns) {
                gridAdapter.recalculateItemsPerRow();
            } else {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    private void determineColumns(int availableSpace) {
        if (requestedColumnCount > 0) {
            numColumns = requestedColumnCount;
        } else {
            // n columns have n - 1 gaps, so one spacing is added on top. Example: 1080 px, spacing
            // 15 and width 480 give 1095 / 495 = 2 columns, each (1080 - 15) / 2 = 532 px. max
            // keeps at least one column on narrow views.
            numColumns = Math.max(1, (availableSpace + requestedHorizontalSpacing)
                    / (requestedColumnWidth + requestedHorizontalSpacing));
        }
        columnWidth = (availableSpace - (numColumns - 1) * requestedHorizontalSpacing) / numColumns;
    }
}
