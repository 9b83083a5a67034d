/*
 * Collects corner radius, border, oval and scale-type settings through chained setters and turns
 * them into a Picasso Transformation in build(). dp sizes are converted to pixels as they are set.
 * Each transform draws the source through a RoundedDrawable with the captured settings, renders it
 * to a bitmap and returns that. key() names all these settings, so the cache keeps differently
 * shaped results apart.
 */
package com.telsavio.gridview.app.roundedimageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso Transformation that draws the bitmap with rounded corners, an optional border
 * or as an oval. Each left corner can be left square. The drawing is done by makeramen's
 * RoundedDrawable.
 */
public final class RoundedTransformationBuilder {

	private final DisplayMetrics mDisplayMetrics;

	private float mCornerRadius = 0;
	private boolean mRoundTopLeft = true;
	private boolean mRoundBottomLeft = true;
	private boolean mOval = false;
	private float mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

	public RoundedTransformationBuilder() {
		// The system display metrics let dp become pixels at the device density without a Context.
		mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
	}

	public RoundedTransformationBuilder scaleType(ImageView.ScaleType scaleType) {
		mScaleType = scaleType;
		return this;
	}

	public RoundedTransformationBuilder cornerRadiusDp(float radius) {
		mCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, mDisplayMetrics);
		return this;
	}

	public RoundedTransformationBuilder roundTopLeft(boolean round) {
		mRoundTopLeft = round;
		return this;
	}

	public RoundedTransformationBuilder roundBottomLeft(boolean round) {
		mRoundBottomLeft = round;
		return this;
	}

	public RoundedTransformationBuilder borderWidthDp(float width) {
		mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, mDisplayMetrics);
		return this;
	}

	public RoundedTransformationBuilder borderColor(int color) {
		mBorderColor = color;
		return this;
	}

	public RoundedTransformationBuilder oval(boolean oval) {
		mOval = oval;
		return this;
	}

	public Transformation build() {
		// Only the top-left and bottom-left radii can be switched off, and the other two always
		// get mCornerRadius. The settings are copied into finals, so builder calls after build()
		// do not change this transformation.
		final float topLeft = mRoundTopLeft ? mCornerRadius : 0;
		final float bottomLeft = mRoundBottomLeft ? mCornerRadius : 0;
		final float radius = mCornerRadius;
		final float borderWidth = mBorderWidth;
		final int borderColor = mBorderColor;
		final boolean oval = mOval;
		final ImageView.ScaleType scaleType = mScaleType;
		return new Transformation() {
			@Override
			public Bitmap transform(Bitmap source) {
				Bitmap transformed = RoundedDrawable.fromBitmap(source)
						.setScaleType(scaleType)
						.setCornerRadius(topLeft, radius, bottomLeft, radius)
						.setBorderWidth(borderWidth)
						.setBorderColor(borderColor)
						.setOval(oval)
						.toBitmap();
				// Picasso expects the input recycled when a different bitmap is returned. When the
				// source itself comes back, it must stay usable.
				if (!source.equals(transformed)) {
					source.recycle();
				}
				return transformed;
			}

			// Example: cornerRadiusDp(4) at density 2 with every other default gives
			// "r:8.0/8.0/8.0b:0.0c:-16777216o:falses:FIT_CENTER".
			@Override
			public String key() {
				// Picasso caches transformed bitmaps under this key, so it names every setting.
				return "r:" + topLeft + "/" + radius + "/" + bottomLeft + "b:" + borderWidth + "c:" + borderColor
						+ "o:" + oval + "s:" + scaleType;
			}
		};
	}
}
