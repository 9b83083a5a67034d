package com.telsavio.gridview.app.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view with rounded corners; makeramen's RoundedImageView does the drawing.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	/**
	 * Inflated from layout XML; the superclass reads the attributes.
	 */
	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
