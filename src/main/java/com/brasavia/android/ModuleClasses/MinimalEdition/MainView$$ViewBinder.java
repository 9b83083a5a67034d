/*
 * Binds MainView's toolbar and view pager fields to the views with the matching ids, and nulls
 * both fields on unbind.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.view.View;

import butterknife.ButterKnife;

import com.telsavio.gridview.app.R;

public class MainView$$ViewBinder<T extends com.brasavia.android.ModuleClasses.MinimalEdition.MainView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails if the view is absent and names the field in the message; castView then
    // casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.minimalToolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.minimalToolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.minimalViewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.minimalViewPager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.viewPager = null;
  }
}
