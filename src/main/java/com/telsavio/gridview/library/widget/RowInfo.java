package com.telsavio.gridview.library.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the grid: the item indexes it holds, grouped into column stacks. Every stack has the
 * column span of its items and stacks them vertically up to the row's height (in rows).
 */
class RowInfo {

    final int rowHeight;
    final List<List<Integer>> stacks = new ArrayList<List<Integer>>();

    RowInfo(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * Valid only after a stack was added. The adapter adds one to every row before storing it.
     */
    int firstItem() {
        return stacks.get(0).get(0);
    }
}
