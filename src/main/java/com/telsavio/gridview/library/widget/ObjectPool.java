package com.telsavio.gridview.library.widget;

import android.view.View;

import java.util.Stack;

/**
 * Keeps views that were taken off screen so they can be handed out again; new ones come from the
 * factory when the pool is empty.
 */
public class ObjectPool<T extends View> {

    /**
     * The view put back most recently is handed out first, and the pool has no size limit.
     */
    private final Stack<T> stack = new Stack<T>();
    private final PoolObjectFactory<T> factory;

    public ObjectPool(PoolObjectFactory<T> factory) {
        this.factory = factory;
    }

    public T get() {
        // Views come back as they were put, so callers clear and configure them themselves.
        return stack.isEmpty() ? factory.createObject() : stack.pop();
    }

    public void put(T object) {
        stack.push(object);
    }

    public void clear() {
        stack.clear();
    }
}
