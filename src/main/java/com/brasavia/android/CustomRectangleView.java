/*
 * Custom view that paints one rectangle filled with the ARGB colour passed to its constructor.
 * Position and size are fixed when the view is built, and onDraw only draws the precomputed
 * rectangle with the prepared paint.
 */
package com.brasavia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CustomRectangleView extends View {

	private Paint paint = new Paint();
	int red;
	int green;
	int blue;
	int alpha;
	
	float left; 
	float top;
	float width;
	float height;
	RectF rectangle;
	
	public CustomRectangleView(Context context, int red, int green, int blue, int alpha, float left, float top, float width, float height) {
		super(context);
		
		paint.setARGB(alpha, red, green, blue);
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		
		// Width and height become edges here, so later changes to the fields do not move the
		// drawing. For example, left 10, top 20, width 50 and height 30 give right 60 and bottom
		// 50.
		rectangle = new RectF(left, top, left + width, top + height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(rectangle, paint);
	}

}
