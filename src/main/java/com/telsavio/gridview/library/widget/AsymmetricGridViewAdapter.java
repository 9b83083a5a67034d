/*
 * Turns a flat item list into rows for a ListView. calculateItemsPerRow packs item indexes into
 * RowInfo stacks using the grid's current column count, getCount reports those rows, and getView
 * renders one RowInfo as a horizontal layout of vertical columns sized from the grid's column
 * width and spacing. The row list must be rebuilt through recalculateItemsPerRow whenever the
 * items or the column count change, before the ListView asks for views again. Column layouts are
 * recycled through a pool, and saveState and restoreState carry the items, not the rows, in a
 * Bundle.
 */
package com.telsavio.gridview.library.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.telsavio.gridview.library.AsymmetricGridViewAdapterContract;
import com.telsavio.gridview.library.model.AsymmetricItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the items into rows, in their list order, and builds one horizontal layout per row. A row
 * is as high as its first item's row span; following items join it while columns are left, and
 * items of the same column span are stacked under each other while the row height allows. The
 * subclass builds each cell in getActualView; getItem takes item positions, the ListView sees rows.
 */
public abstract class AsymmetricGridViewAdapter<T extends AsymmetricItem> extends ArrayAdapter<T>
        implements AsymmetricGridViewAdapterContract {

    protected final Context context;
    protected final AsymmetricGridView listView;
    /**
     * Derived from the items and rebuilt wholesale by calculateItemsPerRow, so it is stale after
     * any item change until that runs.
     */
    private final List<RowInfo> rows = new ArrayList<RowInfo>();
    /**
     * One pool for the whole adapter: columns freed by any recycled row can be reused by any other
     * row.
     */
    private final ObjectPool<IcsLinearLayout> columnPool;

    public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, List<T> items) {
        // Resource 0 is fine here because the overridden getView never inflates from it.
        super(context, 0, items);
        this.context = context;
        this.listView = listView;
        this.columnPool = new ObjectPool<IcsLinearLayout>(new LinearLayoutPoolObjectFactory(context));
        // Rows must exist before the ListView first calls getCount; this uses the grid's column
        // count as it stands at construction.
        calculateItemsPerRow();
    }

    public abstract View getActualView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * The row that shows the item at this position, for scrolling to it.
     */
    public int getRowForItem(int itemPosition) {
        int row = 0;
        // Moves on while the next row starts at or before the item. Rows starting at items 0, 3
        // and 5 give row 1 for item 4. An empty adapter or a negative position gives 0; positions
        // past the end give the last row.
        while (row + 1 < rows.size() && rows.get(row + 1).firstItem() <= itemPosition) {
            row++;
        }
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IcsLinearLayout layout;
        if (convertView instanceof IcsLinearLayout) {
            layout = (IcsLinearLayout) convertView;
            // Every child of a recycled row is a column this method added, so the cast holds; each
            // is emptied before going back to the pool so none of its cells keeps a parent.
            for (int i = 0; i < layout.getChildCount(); i++) {
                IcsLinearLayout column = (IcsLinearLayout) layout.getChildAt(i);
                column.removeAllViews();
                columnPool.put(column);
            }
            // Detaching the columns is required before reuse: a pooled column still attached here
            // would throw when added to another row.
            layout.removeAllViews();
        } else {
            layout = new IcsLinearLayout(context, null);
            layout.setOrientation(LinearLayout.HORIZONTAL);
        }

        int spacing = listView.getRequestedHorizontalSpacing();
        List<List<Integer>> stacks = rows.get(position).stacks;
        for (int s = 0; s < stacks.size(); s++) {
            List<Integer> stack = stacks.get(s);
            IcsLinearLayout column = columnPool.get();
            column.setOrientation(LinearLayout.VERTICAL);
            // All items of a stack share one clamped column span, so the first item sets the
            // width; span 2 with column width 100 and spacing 10 gives 210.
            int width = cellSize(columnSpan(getItem(stack.get(0))), spacing);
            for (final int index : stack) {
                View cell = getActualView(index, null, column);
                if (cell == null) {
                    // the subclasses return null when building a cell fails; keep its place empty
                    cell = new View(context);
                }
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is the item position, so the listener sees items even though the
                        // ListView only knows rows.
                        listView.fireOnItemClick(index, v);
                    }
                });
                // Height follows the item's own row span and each cell adds a bottom margin of
                // spacing, so two stacked 1-row cells (100 + 10 each) take the same 220 as one
                // 2-row cell (210 + 10).
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(width,
                        cellSize(Math.max(1, getItem(index).getRowSpan()), spacing));
                cellParams.bottomMargin = spacing;
                column.addView(cell, cellParams);
            }
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // No margin after the last column, matching the grid's column width, which leaves
            // spacing only between columns.
            if (s < stacks.size() - 1) {
                columnParams.rightMargin = spacing;
            }
            layout.addView(column, columnParams);
        }
        return layout;
    }

    private int cellSize(int span, int spacing) {
        return span * listView.getColumnWidth() + (span - 1) * spacing;
    }

    private int columnSpan(T item) {
        // Clamped to 1..numColumns: span 3 on a 2-column grid becomes 2, span 0 becomes 1, so
        // every item fits in an empty row.
        return Math.max(1, Math.min(item.getColumnSpan(), listView.getNumColumns()));
    }

    private void calculateItemsPerRow() {
        rows.clear();
        int count = super.getCount();
        int index = 0;
        while (index < count) {
            // A row is as tall as its first item, and that item always fits an empty row, so each
            // outer pass consumes at least one item and the loop ends.
            RowInfo row = new RowInfo(Math.max(1, getItem(index).getRowSpan()));
            List<Integer> stack = null;
            int stackSpan = 0;
            int stackHeight = 0;
            int columnsUsed = 0;
            while (index < count) {
                T item = getItem(index);
                int colSpan = columnSpan(item);
                int rowSpan = Math.max(1, item.getRowSpan());
                // Only the latest stack can grow. With 3 columns and items A(1x2), B(1x1), C(1x1),
                // D(2x1): A opens a stack, B is too tall to fit under it and opens a second, C
                // stacks under B, and D needs 2 columns with only 1 left, so it starts the next
                // row.
                if (stack != null && colSpan == stackSpan && stackHeight + rowSpan <= row.rowHeight) {
                    stack.add(index);
                    stackHeight += rowSpan;
                } else if (columnsUsed + colSpan <= listView.getNumColumns() && rowSpan <= row.rowHeight) {
                    stack = new ArrayList<Integer>();
                    stack.add(index);
                    row.stacks.add(stack);
                    stackSpan = colSpan;
                    stackHeight = rowSpan;
                    columnsUsed += colSpan;
                } else {
                    // Breaks without incrementing, so the item that did not fit starts the next
                    // row.
                    break;
                }
                index++;
            }
            rows.add(row);
        }
    }

    @Override
    public void recalculateItemsPerRow() {
        // Rebuild first, then notify, so the ListView re-reads getCount against the new rows.
        calculateItemsPerRow();
        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        ArrayList<T> items = new ArrayList<T>();
        // Items are saved, not rows; rows are rebuilt on restore against the column count of that
        // time.
        for (int i = 0; i < super.getCount(); i++) {
            items.add(getItem(i));
        }
        Bundle state = new Bundle();
        state.putParcelableArrayList("items", items);
        return state;
    }

    @Override
    public void restoreState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        // The app's class loader lets the Bundle unparcel the item class.
        bundle.setClassLoader(context.getClassLoader());
        ArrayList<T> items = bundle.getParcelableArrayList("items");
        // Suppresses the notifications clear and addAll would each send; recalculateItemsPerRow
        // sends one once the rows match the new items.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        recalculateItemsPerRow();
    }
}
