/*
 * Grid item contract: a parcelable item reporting its row and column span.
 */
package com.telsavio.gridview.library.model;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable {
    public int getRowSpan();
    public int getColumnSpan();
}
