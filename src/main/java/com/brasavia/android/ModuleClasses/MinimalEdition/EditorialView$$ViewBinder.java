/*
 * Binds EditorialView's web view and floating action button fields to the views with matching
 * resource ids, and clears both fields on unbind.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.view.View;

import butterknife.ButterKnife;

import com.telsavio.gridview.app.R;

public class EditorialView$$ViewBinder<T extends com.brasavia.android.ModuleClasses.MinimalEdition.EditorialView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted field name goes
    // into that failure message.
    view = finder.findRequiredView(source, R.id.minimalEditorialView, "field 'webView'");
    target.webView = finder.castView(view, R.id.minimalEditorialView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.viewPDFPageButton, "field 'floatingActionButton'");
    target.floatingActionButton = finder.castView(view, R.id.viewPDFPageButton, "field 'floatingActionButton'");
  }

  @Override public void unbind(T target) {
    // Nulling both fields drops the fragment's references to the view tree.
    target.webView = null;
    target.floatingActionButton = null;
  }
}
