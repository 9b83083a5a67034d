/*
 * Binds StoryListFragment's editorialsList field to the recycler view with the matching id,
 * failing with the field name if it is missing, and nulls the field on unbind.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.view.View;

import butterknife.ButterKnife;

import com.telsavio.gridview.app.R;

public class StoryListFragment$$ViewBinder<T extends com.brasavia.android.ModuleClasses.MinimalEdition.StoryListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.minimalEditorialsList, "field 'editorialsList'");
    target.editorialsList = finder.castView(view, R.id.minimalEditorialsList, "field 'editorialsList'");
  }

  @Override public void unbind(T target) {
    target.editorialsList = null;
  }
}
