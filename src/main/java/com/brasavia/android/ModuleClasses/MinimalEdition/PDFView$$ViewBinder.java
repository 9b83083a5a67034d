/*
 * Binds PDFView's scaling image view field to the view with the pdfView id, failing with the field
 * name if it is absent, and nulls it on unbind.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.view.View;

import butterknife.ButterKnife;

import com.telsavio.gridview.app.R;

public class PDFView$$ViewBinder<T extends com.brasavia.android.ModuleClasses.MinimalEdition.PDFView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pdfView, "field 'imageViewPDF'");
    target.imageViewPDF = finder.castView(view, R.id.pdfView, "field 'imageViewPDF'");
  }

  @Override public void unbind(T target) {
    target.imageViewPDF = null;
  }
}
