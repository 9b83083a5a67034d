/*
 * Generic factory contract that creates one new view of type T per call.
 */
package com.telsavio.gridview.library.widget;

import android.view.View;

public interface PoolObjectFactory<T extends View> {
    public T createObject();
}
