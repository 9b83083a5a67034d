/*
 * Turns taps, double taps and flings on the zoomed page strip into calls on the BrasaVia singleton
 * and its page script. The tap handlers map the screen point to a page index and page-local
 * coordinates by adding the scroll offset and dividing by the scaled slot width, then fold the
 * right half of a double-width page back onto its left page. Single taps call
 * xc_twoFingerClickedXY, double taps xc_clickedXY, and flings trigger a full-page check.
 */
package com.brasavia.android;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brasavia.android.util.DebugLog;

public class BrasaViaTouchListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        int x = (int) e.getX(0);
        int y = (int) e.getY(0);
        // Page index from the scrolled x over the scaled slot: scrollX 900 plus x 250 is 1150, and
        // slotWidth 400 at actualScale 1.5 is 600, so pageId is 1.
        int pageId = (int) ((BrasaVia.getInstance().myScrollView.getScrollX() + x) / (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale));
        // The scrolled x is reduced modulo the scaled slot to give the x within the page.
        x = (int) (((BrasaVia.getInstance().myScrollView.getScrollX() + x) % (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale)) / BrasaVia.getInstance().actualScale);
        // Dividing by actualScale gives unscaled page units, as with x above: in the example 1150
        // % 600 = 550 becomes 366.
        y = (int) ((BrasaVia.getInstance().myScrollView.getScrollY() + y) / (BrasaVia.getInstance().actualScale));
        int doubleTruck = 1;
        int clickedPageWidth, clickedPageHeight;
        // Taps past the last page send nothing to the script.
        if (BrasaVia.getInstance().pages.length > pageId) {
            // A "-1" entry marks the right half of a double-width page: the tap moves to the
            // previous page and x shifts by one slot, so it lands in that page's right half.
            if (BrasaVia.getInstance().pages[pageId].equals("-1")) {
                doubleTruck = 2;
                pageId--;
                x += BrasaVia.getInstance().slotWidth;
            } else if (BrasaVia.getInstance().doubleTrucks[pageId]) {
                doubleTruck = 2;
            }
            clickedPageWidth = BrasaVia.getInstance().slotWidth * doubleTruck;
            clickedPageHeight = BrasaVia.getInstance().pageHeight;
            // The default size is one or two slots; if a view exists with id pageId modulo
            // numSlots, its own pageWidth and pageHeight are sent instead.
            PageView clickedPage = (PageView) BrasaVia.getInstance().findViewById(pageId % BrasaVia.getInstance().numSlots);
            if (clickedPage != null) {
                clickedPageWidth = clickedPage.pageWidth;
                clickedPageHeight = clickedPage.pageHeight;
            }
            String clicked = "xc_twoFingerClickedXY(" + BrasaVia.getInstance().pages[pageId] + "," + x + "," + y + "," + clickedPageWidth + "," + clickedPageHeight + ",0)";
            BrasaVia.executeJavascript(clicked);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        int x = (int) e.getX(0);
        int y = (int) e.getY(0);
        int pageId = (int) ((BrasaVia.getInstance().myScrollView.getScrollX() + x) / (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale));
        x = (int) (((BrasaVia.getInstance().myScrollView.getScrollX() + x) % (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale)) / BrasaVia.getInstance().actualScale);
        y = (int) ((BrasaVia.getInstance().myScrollView.getScrollY() + y) / (BrasaVia.getInstance().actualScale));
        if (BrasaVia.getInstance().pages.length > pageId) {
            Log.d("D", "pageLoader debug in doucleTap");
            BrasaVia.getInstance().justDoubleTapped = true;
            String clicked;
            // Same right-half handling as in onSingleTapConfirmed, done inline; the size sent here
            // is one slot wide even for a double-width page.
            if (BrasaVia.getInstance().pages[pageId].equals("-1")) {
                clicked = "xc_clickedXY(" + BrasaVia.getInstance().pages[pageId - 1] + "," + (x + BrasaVia.getInstance().slotWidth) + "," + y + "," + BrasaVia.getInstance().slotWidth + "," + BrasaVia.getInstance().pageHeight + ",100)";
            } else {
                clicked = "xc_clickedXY(" + BrasaVia.getInstance().pages[pageId] + "," + x + "," + y + "," + BrasaVia.getInstance().slotWidth + "," + BrasaVia.getInstance().pageHeight + ",100)";
            }
            DebugLog.log("D", "onDoubleTap calling: " + clicked);
            Log.d("D", "doubleTap with fragmentsOpen = " + BrasaVia.getInstance().fragmentsOpen);
            // When fragmentsOpen is set, browseButtonFunction runs before the script call.
            if (BrasaVia.getInstance().fragmentsOpen) {
                BrasaVia.getInstance().browseButtonFunction();
            }
            BrasaVia.executeJavascript(clicked);
        }
        return true;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        int x = (int) e.getX(0);
        int y = (int) e.getY(0);
        int pageId = (int) ((BrasaVia.getInstance().myScrollView.getScrollX() + x) / (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale));
        x = (int) (((x) % (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale)) / BrasaVia.getInstance().actualScale);
        y = (int) ((BrasaVia.getInstance().myScrollView.getScrollY() + y) / (BrasaVia.getInstance().actualScale));
        if (BrasaVia.getInstance().pages.length > pageId && BrasaVia.getInstance().pages[pageId].equals("-1")) {
            --pageId;
            x += BrasaVia.getInstance().slotWidth;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        DebugLog.log("D", "BrasaVia.onScroll");
        BrasaVia.getInstance().checkFullPage();
        // With an addon set, message 5 carrying it is posted through sendMainThreadMessageDelayed
        // with the argument 1000.
        if (BrasaVia.getInstance().addon != null) {
            BrasaVia.getInstance().sendMainThreadMessageDelayed(5, 1000, BrasaVia.getInstance().addon);
        }
        // The fling is reported as handled only once appStarted is set.
        return BrasaVia.getInstance().appStarted;
    }
}
