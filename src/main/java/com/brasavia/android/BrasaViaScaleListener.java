/*
 * Handles pinch-zoom on the page strip by driving the shared BrasaVia singleton through
 * ScaleGestureDetector's begin, scale and end callbacks. onScaleBegin records the starting finger
 * span and clears highlights. Each onScale multiplies actualScale by the step factor, resizes
 * midResView, rescales the PageView children and scrolls so the content under the fingers stays in
 * place. onScaleEnd decides whether paging is on, applies a final scroll and size, clears
 * isScaling and reports the zoom to the page script. Both onScale and onScaleEnd clear
 * twoFingerTap when the movement looks like a real pinch rather than a tap.
 */
package com.brasavia.android;

import android.util.Log;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.brasavia.android.util.DebugLog;

public class BrasaViaScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    /**
     * The first span between pointers of the scale gesture.
     */
    private float firstSpan;

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        BrasaVia.getInstance().mySeekBarViewController.hideBar();
        // Kept for the whole gesture so onScale can compute the total zoom since the start, not
        // just the step since the last event.
        firstSpan = detector.getCurrentSpan();
        // when a user starts pinching... we remove current highlights
        for (int x = BrasaVia.getInstance().midResView.getChildCount(); x >= 0; --x) {
            // The index starts at getChildCount(), one past the last child; getChildAt returns
            // null for that index, so the null check skips it and every real child is still
            // visited.
            PageView child = (PageView) BrasaVia.getInstance().midResView.getChildAt(x);
            if (child != null) child.deleteHighlight();
        }
        DebugLog.log("D", "onscale begin scale=" + BrasaVia.getInstance().scale);
        DebugLog.log("D", "touch onScaleBegin");
        return true;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        BrasaVia.getInstance().isScaling = true;
        final float focusX = detector.getFocusX();
        final float focusY = detector.getFocusY();
        float scale = detector.getScaleFactor();
        // Cumulative ratio since onScaleBegin, unlike getScaleFactor, which is per event: a first
        // span of 200 and a current span of 300 give 1.5.
        final float scaleNew = detector.getCurrentSpan() / firstSpan;
        // A step that would leave the allowed range is dropped whole rather than clamped, and
        // returning true still marks the event handled. Example: actualScale 2.0, maximumScale 2.5
        // and factor 1.3 give 2.6, so nothing changes.
        if ((BrasaVia.getInstance().actualScale * scale < BrasaVia.getInstance().minimumScale)
                || (BrasaVia.getInstance().actualScale * scale > BrasaVia.getInstance().maximumScale))
            return true;
        BrasaVia.getInstance().actualScale = BrasaVia.getInstance().actualScale * scale;
        // a real pinch (noticeable scale change or wide span) is no two-finger tap
        if (scale < 0.96 || scale > 1.04) BrasaVia.getInstance().twoFingerTap = false;
        // The span threshold is 200 density-independent pixels; at screenDensity 2.0 it is 400 px,
        // so fingers that started further apart than that are not treated as a tap.
        if (firstSpan > 200 * BrasaVia.getInstance().screenDensity) BrasaVia.getInstance().twoFingerTap = false;

        DebugLog.log("D", "touch onScale scale=" + scale + "/actualScale=" + BrasaVia.getInstance().actualScale + "/scaleNew="
                + scaleNew + "/firstSpan=" + firstSpan + "/twoFingerTap=" + BrasaVia.getInstance().twoFingerTap);
        // Strip width is pages.length slots at the current scale: 10 pages, slotWidth 300 and
        // actualScale 1.5 give 4500 px.
        BrasaVia.getInstance().midResView.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (BrasaVia.getInstance().pages.length * BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale), (int) (BrasaVia.getInstance().pageHeight * BrasaVia.getInstance().actualScale)));

        DebugLog.log("D", "first span " + firstSpan + " current span " + detector.getCurrentSpan() + " scaleNew: " + scaleNew);
        // we adjust the scaling of all page children
        for (int x = BrasaVia.getInstance().midResView.getChildCount(); x >= 0; --x) {
            PageView child = (PageView) BrasaVia.getInstance().midResView.getChildAt(x);
            if (child != null) child.setScale(BrasaVia.getInstance().actualScale);
        }
        // we scroll to a new position (zoom relative to focus)
        int myScrollX = (int) ((BrasaVia.getInstance().myScrollView.getScrollX() * scale) + (scale - 1) * focusX);
        // Both offsets use old * factor + (factor - 1) * focus, which keeps the content under the
        // focus point fixed: scrollX 100, focusX 200 and factor 1.1 give 110 + 20 = 130, and
        // content point 300 becomes 330, still 200 px from the left edge.
        int myScrollY = (int) ((BrasaVia.getInstance().myScrollView.getScrollY() * scale) + (scale - 1) * focusY);
        DebugLog.log("D", "questo scale " + scale);
        DebugLog.log("D", "questo focusX " + focusX);
        DebugLog.log("D", "questo myScrollView.getScrollX() " + BrasaVia.getInstance().myScrollView.getScrollX());
        DebugLog.log("D", "touch questo scrollX " + myScrollX);
        BrasaVia.getInstance().myScrollView.scroll(myScrollX, myScrollY);
        BrasaVia.getInstance().oldscale = scaleNew;
        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
        BrasaVia.getInstance().zoomedFromUser = true;

        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        // This is the factor of the last event only; the tap checks below repeat those in onScale
        // so they also apply to it.
        float scale = detector.getScaleFactor();
        // a real pinch (noticeable scale change or wide span) is no two-finger tap
        if (scale < 0.96 || scale > 1.04) BrasaVia.getInstance().twoFingerTap = false;
        if (firstSpan > 200 * BrasaVia.getInstance().screenDensity) BrasaVia.getInstance().twoFingerTap = false;

        DebugLog.log("D", "touch onScaleEnd, firstSpan-currentSpan=" + (int) Math.abs(firstSpan - detector.getCurrentSpan())
                + " /twoFingerTap=" + BrasaVia.getInstance().twoFingerTap);
        // Paging turns on only when the zoom is within 0.1 of the minimum: with minimumScale 1.0,
        // actualScale 1.05 enables it (1.0 > 0.95) and 1.2 disables it (1.0 > 1.1 is false).
        if (BrasaVia.getInstance().minimumScale > BrasaVia.getInstance().actualScale - 0.1)
            // enable paging
            BrasaVia.getInstance().pagingEnabled = true;
        else
            // disable paging
            BrasaVia.getInstance().pagingEnabled = false;
        // Same focus-anchored formula as in onScale, but with the shared scale field instead of
        // the detector factor; when that field is 1 the offsets are unchanged and scrollTo only
        // reapplies them.
        int myScrollX = (int) ((BrasaVia.getInstance().myScrollView.getScrollX() * BrasaVia.getInstance().scale) + (BrasaVia.getInstance().scale - 1) * focusX);
        int myScrollY = (int) ((BrasaVia.getInstance().myScrollView.getScrollY() * BrasaVia.getInstance().scale) + (BrasaVia.getInstance().scale - 1) * focusY);
        DebugLog.log("D", "touch onScaleEnd scrollTo " + myScrollX + "/" + myScrollY);
        BrasaVia.getInstance().myScrollView.scrollTo(myScrollX, myScrollY);

        BrasaVia.getInstance().midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (BrasaVia.getInstance().pages.length * BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale), (int) (BrasaVia.getInstance().pageHeight * BrasaVia.getInstance().actualScale)));
        BrasaVia.getInstance().isScaling = false;
        BrasaVia.getInstance().didJustFinishPinching = true;
        DebugLog.log("D", "6584 Zoomed 7-2 from hard codded true 2");
        // Reports the final actualScale and minimumScale to the page script before the full-page
        // and border checks run.
        String xcall = "xc_zoomed(" + BrasaVia.getInstance().actualScale + "," + BrasaVia.getInstance().minimumScale + ",true,true)";
        BrasaVia.executeJavascript(xcall);
        BrasaVia.executeJavascript("overrideZoomForHR=false");
        DebugLog.log("D", xcall);

        BrasaVia.getInstance().checkFullPage();
        Log.d("D", "setMidResBorder debug calling here 5");
        BrasaVia.getInstance().setMidResBorder();
    }
}
