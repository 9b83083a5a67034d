/*
 * Supplies new IcsLinearLayout instances through the pool factory contract, each built with the
 * context given at construction.
 */
package com.telsavio.gridview.library.widget;

import android.content.Context;

public class LinearLayoutPoolObjectFactory implements PoolObjectFactory<IcsLinearLayout> {

    private final Context context;

    public LinearLayoutPoolObjectFactory(Context context){
        this.context = context;
    }

    @Override
    public IcsLinearLayout createObject() {
        return new IcsLinearLayout(context, null);
    }
}
