/*
 * Arranges child views of a RelativeLayout around a child with id center, placing each one on a
 * circle with a radius of 25 pixels. On every draw it counts the children, spaces them 45 degrees
 * apart starting from the startDeg attribute, and rewrites each child's layout rules and margins
 * to match its angle. Children at indices 0 and 1, and any child with id center or menu_x, are not
 * moved.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class CircularView extends RelativeLayout {

    /**
     * Found by id in the constructor; its children are the ones arranged on each draw.
     */
    CircularView parent;
    View[] views;
    int child_num;
    Context context;
    /**
     * Starting angle in degrees, read from the first CircularView styleable attribute, with a
     * default of 0.
     */
    int startDeg;
    /**
     * Radius in pixels. It is used directly for straight offsets and as the hypotenuse for
     * diagonal ones.
     */
    int radius;

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A ViewGroup skips its own drawing by default, so this is needed for onDraw to be called.
        this.setWillNotDraw(false);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircularView,
                0, 0
        );

        try {
            startDeg = a.getInteger(0, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute fails.
            a.recycle();
        }
        parent = (CircularView)this.findViewById(R.id.circularview);
        radius = 25;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // angle between consecutive child views
        float degree_between_views;

        child_num = parent.getChildCount();
        // With a single child there is nothing to arrange.
        if (child_num == 1) {
            return;
        }

        if (child_num == 2 ) degree_between_views = 0;
        else degree_between_views  = 45;


        // Child i gets the angle startDeg + (i-2)*45. With startDeg 0, index 2 is at 0, index 3 at
        // 45 and index 4 at 90.
        for (int i = 2; i < child_num; i++) {
            if (parent.getChildAt(i).getId() == R.id.center || parent.getChildAt(i).getId() == R.id.menu_x) continue;
            Log.d("D", "123456789 GETTING TAG "+parent.getChildAt(i).getTag());
            parent.getChildAt(i)
                    .setLayoutParams(
                            modifyLayoutParams(
                                    (LayoutParams) parent.getChildAt(i).getLayoutParams(),
                                    (int) (startDeg + (i-2)  * degree_between_views),
                                    (int) i
                            )
                    );
        }

    }


    private LayoutParams modifyLayoutParams(LayoutParams lp, int degree, int i) {
        // The 90-degree shift makes angle 0 point straight down: with startDeg 0, the first placed
        // child lands at 90, below center with a top margin of 25. Shifted angles of 360 or more
        // match no branch, and their params are returned as they came in.
        degree = degree + 90;
        if (degree == 0) {
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.center);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMargins(radius,0,0,0);
        }

        else if (degree > 0 && degree < 90){
            lp.addRule(RelativeLayout.BELOW, R.id.center);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.center);
            lp.setMargins(getMarginX(degree, i),getMarginY(degree, i),0,0);
        }

        else if (degree == 90) {
            lp.addRule(RelativeLayout.BELOW, R.id.center);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.setMargins(0,radius,0,0);

            Log.d("D", "123456789 offset x 0 offset y "+radius);

        }

        else if (degree > 90 && degree < 180) {
            // At 135 degrees both offsets are 25 times |cos| or |sin| of the angle, about 17.68,
            // which rounds to 18, so the child sits 18 pixels below and to the left of center.
            lp.addRule(RelativeLayout.BELOW, R.id.center);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.center);
            lp.setMargins(
                    0,
                    getMarginY(degree, i),
                    getMarginX(degree, i),
                    0
            );
            Log.d("D", "123456789 offset x "+getMarginX(degree,i)+" offset y "+getMarginY(degree,i));

        }

        else if (degree == 180) {
            lp.addRule(RelativeLayout.LEFT_OF, R.id.center);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            Log.d("D", "123456789 offset x "+radius+" offset y 0");

            lp.setMargins(
                    0,
                    0,
                    radius,
                    0
            );
        }

        else if (degree > 180 && degree < 270) {
            lp.addRule(RelativeLayout.ABOVE, R.id.center);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.center);
            lp.setMargins(
                    0,
                    0,
                    getMarginX(degree,i),
                    getMarginY(degree,i)
            );
            Log.d("D", "123456789 offset x "+getMarginX(degree,i)+" offset y "+getMarginY(degree,i));

        }

        else if (degree == 270) {
            lp.addRule(RelativeLayout.ABOVE, R.id.center);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            Log.d("D", "123456789 offset x 0 offset y "+radius);

            lp.setMargins(
                    0,
                    0,
                    0,
                    radius
            );
        }

        else if (degree > 270 && degree < 360) {
            lp.addRule(RelativeLayout.ABOVE, R.id.center);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.center);
            lp.setMargins(
                    getMarginX(degree,i),
                    0,
                    0,
                    getMarginY(degree,i)
            );
        }

        return lp;
    }

    /**
     * Return the horizontal and vertical offset sizes of a point at the given angle in degrees on a
     * circle of radius. Neither method uses i.
     */
    private int getMarginX(int degree, int i) {
        // Absolute values keep the margins non-negative, since the quadrant is already expressed
        // by the ABOVE, BELOW, LEFT_OF and RIGHT_OF rules.
        return (int)Math.round(Math.abs(radius * Math.cos(Math.toRadians(degree))));
    }

    private int getMarginY(int degree, int i) {
        return (int)Math.round(Math.abs(radius * Math.sin(Math.toRadians(degree))));
    }
}
