// Stand-in for material-menu (com.balysv.materialmenu.MaterialMenuDrawable): the menu icon drawn
// as plain lines for its state: three bars (BURGER), a left arrow (ARROW), a cross (X) or a tick
// (CHECK), in a square centred in its bounds.
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState iconState = IconState.BURGER;

    /**
     * Takes a stroke width in pixels, where material-menu's drawable takes a Context and a Stroke
     * thickness setting.
     */
    public MaterialMenuDrawable(int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    /**
     * Each state is drawn as fixed lines with nothing in between, whereas material-menu's drawable
     * can animate from one state to the next.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float side = Math.min(b.width(), b.height()) * 0.6f;
        float l = b.exactCenterX() - side / 2, t = b.exactCenterY() - side / 2, r = l + side, bottom = t + side;
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        switch (iconState) {
            case BURGER:
                for (int i = 0; i < 3; i++) {
                    float y = t + side * (0.2f + 0.3f * i);
                    canvas.drawLine(l, y, r, y, paint);
                }
                break;
            case ARROW:
                canvas.drawLine(l, cy, r, cy, paint);
                canvas.drawLine(l, cy, cx, t, paint);
                canvas.drawLine(l, cy, cx, bottom, paint);
                break;
            case X:
                canvas.drawLine(l, t, r, bottom, paint);
                canvas.drawLine(l, bottom, r, t, paint);
                break;
            case CHECK:
                canvas.drawLine(l, cy, l + side * 0.35f, bottom - side * 0.15f, paint);
                canvas.drawLine(l + side * 0.35f, bottom - side * 0.15f, r, t + side * 0.15f, paint);
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
