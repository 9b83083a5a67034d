/*
 * A list adapter contract adding state save and restore and per-row item recalculation for the
 * asymmetric grid.
 */
package com.telsavio.gridview.library;

import android.os.Parcelable;
import android.widget.ListAdapter;

public interface AsymmetricGridViewAdapterContract extends ListAdapter {
    void restoreState(Parcelable state);

    Parcelable saveState();

    void notifyDataSetChanged();

    void recalculateItemsPerRow();
}
