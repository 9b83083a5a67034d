package com.brasavia.android;

import android.content.SharedPreferences;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import java.util.Hashtable;

public class BrasaVia extends ActionBarActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public static WebView myWebView;

    String[] pages = new String[0];
    public float actualScale = 1F;
    float minimumScale = 0.6F;
    float maximumScale = 15F;


    int numSlots = 6;
    TwoDScrollView myScrollView;
    public int pageWidth = 40;
    int slotWidth = pageWidth;
    RelativeLayout midResView;
    int numberPagesToShow = 1;


    int midResWidth;
    int midResHeight;
    float border;
    float zoomForHR = 1.6F;

    boolean fitPage = false;

    Hashtable<String, Integer> translateId = new Hashtable<String, Integer>();

    public TextView pageNumberTextViewLeft;
    public TextView pageNumberTextViewRight;

    public SharedPreferences prefs;

    public Hashtable<String, String> defaultParams = null;


    public boolean haltJSConfirm;
    public boolean justOpenedArticle;

    public void handleWindowResize(String url) {
        Hashtable<String, String> params;


        Log.d("D", "HANDLE WINDOW RESIZE DEBUG WITH URL = " + url);
        params = BrasaViaUtil.fetchParams(url);

        // Kept so the scroll position can be rescaled after actualScale changes; with an old scale
        // of 2 and a new one of 3, a scrollX of 100 becomes 150.
        float oldScale = actualScale;

        fitPage = false;
        if (params.get("fitPage") != null) {
            fitPage = params.get("fitPage").matches("1");
        }

        DebugLog.log("D", "fitPaged: " + fitPage);
        String coordinates = params.get("coordinates");
        // The "coordinates" parameter must hold at least five comma-separated integers: x, y,
        // width, height and pages to show. A missing parameter, a short list or a non-integer
        // entry throws and ends the resize before any layout change.
        int x = Integer.parseInt(coordinates.split(",")[0]);
        int y = Integer.parseInt(coordinates.split(",")[1]);
        midResWidth = Integer.parseInt(coordinates.split(",")[2]);
        midResHeight = Integer.parseInt(coordinates.split(",")[3]);

        Log.d("D", "pageLoader debug justOpenedArticle = " + justOpenedArticle);
        // On tablets with isBlackBirdEnabled, only the first resize after opening an article uses
        // the size sent in the URL; each later resize measures the WebView itself.
        if (isBlackBirdEnabled() && BrasaViaUtil.isTablet()) {
            if (justOpenedArticle) {
                justOpenedArticle = false;
                midResWidth = Integer.parseInt(coordinates.split(",")[2]);
                midResHeight = Integer.parseInt(coordinates.split(",")[3]);
            } else {
                midResWidth = myWebView.getWidth();
                midResHeight = myWebView.getHeight();
            }
        }
        Log.d("D", "pageLoader debug justOpenedArticle = " + justOpenedArticle);


        numberPagesToShow = Integer.parseInt(coordinates.split(",")[4]);
        Log.d("D", "pageLoader debug Orientation = " + BrasaViaUtil.getOrientation());
        Log.d("D", "pageLoader debug isTablet = " + BrasaViaUtil.isTablet());
        Log.d("D", "pageLoader debug numberPagesToShow = " + numberPagesToShow);
        Log.d("D", "pageLoader debug midResHeight = " + Integer.parseInt(coordinates.split(",")[3]));
        Log.d("D", "pageLoader debug midResWidth = " + Integer.parseInt(coordinates.split(",")[2]));
        Log.d("D", "pageLoader debug getWidth = " + myWebView.getWidth());
        Log.d("D", "pageLoader debug getHeight = " + myWebView.getHeight());
        Log.d("D", "pageLoader debug final midResWidth = " + midResWidth);
        Log.d("D", "pageLoader debug final midResHeight = " + midResHeight);
        Log.d("D", "pageLoader debug newspaperFragmentContainer getHeight = " + findViewById(R.id.newspaperFragmentContainer).getHeight());
        Log.d("D", "pageLoader debug newspaperFragmentContainer getWidth = " + findViewById(R.id.newspaperFragmentContainer).getWidth());


        Log.d("D", "SCREEN LOADER DEBUG WITH MIDRES WIDTH AND HEIGHT 3 = " + midResWidth + " " + midResHeight);
        DebugLog.log("D", "WhitePageDebug handleWindowResize url=" + url + " midResWidth=" + midResWidth + " midResHeight=" + midResHeight);

        // zoomForHR only ever grows: a smaller value in the URL is ignored, so the highest value
        // seen so far is kept.
        if (params.get("zoomForHR") != null) {
            if (Float.parseFloat(params.get("zoomForHR")) > zoomForHR)
                zoomForHR = Float.parseFloat(params.get("zoomForHR"));
        }

        // The border and slot width are reset before getScaleToFit so the fit is computed from the
        // bare page width.
        border = 0;
        slotWidth = pageWidth;
        float newScale = getScaleToFit();

        DebugLog.log("D", "before updating scale to " + newScale);

        // A scale of zero or less, or one at or above maximumScale, is rejected and the previous
        // scale is kept.
        if (newScale > 0 && newScale < maximumScale) {
            DebugLog.log("D", "updating scale to " + newScale);
            actualScale = newScale;
        }
        // The fitted scale becomes the floor, so the user cannot zoom out past the page that fits
        // the window.
        minimumScale = actualScale;

        setScale(actualScale);

        int numPages = numberPagesToShow;
        if (pages != null && pages.length > 0) {
            numPages = pages.length;
        }


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.scene_layout).getLayoutParams();
        // This width and its guard against zero are replaced by midResWidth a few lines down.
        lp.width = (int) (slotWidth * numPages * actualScale);
        if (lp.width == 0) lp.width = 1;

        //MAKE SURE WE UPDATE THESE TO FIT ANY RESIZES
        lp.height = midResHeight;
        lp.width = midResWidth;

        lp.leftMargin = x;
        lp.topMargin = y;


        // Unless haltJSConfirm is set, the page script is told the request numbered by "lun" has
        // finished; if "lun" is absent the call is formatted with the text null.
        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            DebugLog.log("confirm handlewindowresize", confirm);
            executeJavascript(confirm);
        }

        x = myScrollView.getScrollX();
        x = (int) (x * (actualScale / oldScale));
        y = myScrollView.getScrollY();
        y = (int) (y * (actualScale / oldScale));

        myScrollView.scroll(x,y);
        Log.d("D", "SCROLL DEBUG WITH X AND Y = " + x + " " + y);
        // This makes a blank pageview appear as soon as possible when pages are lazy loading
        int start = (int) (x / (slotWidth * actualScale));
        if (pages != null && pages.length > 0) {
            // Up to numSlots pages from the first visible one are assigned to views so blank
            // placeholders show before images load.
            for (int i = 0; i < numSlots; i++)
                drawPage(start + i);
        }

        checkFullPage();

        DebugLog.log("D", "6584 Zoomed 7-2 from hard cooded");
        // Reports the new zoom and its floor to the page script after the layout is updated.
        String js = "xc_zoomed("+actualScale+","+minimumScale+",true,false)";
        executeJavascript(js);
    }


    static ImageButton scrollBackSectionButton;
    ImageButton scrollForwardSectionButton;
    ImageButton scrollForwardPageButton;
    ImageButton scrollBackPageButton;

    Boolean disableScrollButtons;


    /**
     * Centres the pages inside midResWidth and shows the navigation buttons when the view is at or
     * near its minimum zoom; otherwise it fills the full width and hides them.
     */
    public synchronized void setMidResBorder() {
        Log.d("D", "setMidResBorderDebug with midResWidth = " + midResWidth);
        Log.d("D", "setMidResBorderDebug with pageWidth = " + pageWidth);
        Log.d("D", "setMidResBorderDebug with actualScale = " + actualScale);
        Log.d("D", "setMidResBorderDebug with numberPagesToShow = " + numberPagesToShow);
        // Horizontal space left over once the shown pages are drawn; for instance 1000 - (40 * 10
        // * 2) = 200. fitPage or a negative value sets it to 0.
        border = midResWidth - (pageWidth * actualScale * numberPagesToShow);
        Log.d("D", "setMidResBorderDebug with border = " + border);
        if (border < 0 || fitPage) {
            border = 0;
        }
        Log.d("D", "setMidResBorderDebug with border again = " + border);

        RelativeLayout.LayoutParams midresParam = (RelativeLayout.LayoutParams) myScrollView.getLayoutParams();

        int scrollButtonAlpha = 180;

        scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
        scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
        scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
        scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);

        RelativeLayout rssButtonContainer = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);

        RelativeLayout.LayoutParams paramsFNextButton = (RelativeLayout.LayoutParams) scrollForwardPageButton.getLayoutParams();
        RelativeLayout.LayoutParams paramsSNextButton = (RelativeLayout.LayoutParams) scrollForwardSectionButton.getLayoutParams();
        RelativeLayout.LayoutParams paramsPrevButton = (RelativeLayout.LayoutParams) scrollBackPageButton.getLayoutParams();

        Log.d("D", "MID RES DEBUG WITH actualScale AND minimumScale = " + actualScale + " " + minimumScale);

        // "Near minimum" means within 0.3 of minimumScale; a width or height of zero always takes
        // the second branch.
        if ((midResWidth > 0) && (midResHeight > 0) && (actualScale <= minimumScale + 0.3)) {
            //use midres
            int newBorder = (int) (border / 2);
            Log.d("D", "setMidResBorderDebug with newBorder = " + newBorder);
            midresParam.width = midResWidth - (int)border;
            midresParam.height = midResHeight;
            midresParam.leftMargin = newBorder;

            Log.d("D", "setMidResBorderDebug with width = " + (midResWidth - (int)border));
            Log.d("D", "setMidResBorderDebug with height = " + midResHeight);
            Log.d("D", "setMidResBorderDebug with leftMargin = " + newBorder);

            // Throws if defaultParams is null or lacks "rssIsEnable" while the consenda template
            // is in use.
            if (prefs.getString("app_template_style", "null").equals("2.0_consenda") && defaultParams.get("rssIsEnable").equals("3")) {
                rssButtonContainer.setVisibility(View.VISIBLE);
            }

            DebugLog.log("D", "WhitePageDebug setMidResBorder pageview width=" + midresParam.width + " height=" + midresParam.height);

            // disableScrollButtons is a Boolean object, so it has to be set before this method
            // runs or unboxing it throws.
            if (!disableScrollButtons) {

                scrollForwardPageButton.setAlpha(scrollButtonAlpha);
                scrollForwardPageButton.setClickable(true);

                scrollBackPageButton.setAlpha(scrollButtonAlpha);
                scrollBackPageButton.setClickable(true);

                scrollForwardSectionButton.setAlpha(scrollButtonAlpha);
                scrollForwardSectionButton.setClickable(true);

                scrollBackSectionButton.setAlpha(scrollButtonAlpha);
                scrollBackSectionButton.setClickable(true);

                drawFlippingArrows(paramsFNextButton, paramsSNextButton, paramsPrevButton);
            }
        } else {
            if (!disableScrollButtons) {
                drawFlippingArrows(paramsFNextButton, paramsSNextButton, paramsPrevButton);
            }
            //use small res
            midresParam.width = midResWidth;
            midresParam.height = midResHeight;
            // The border is recomputed here but is not used for the margin, which is fixed at 0
            // below.
            border = midResWidth - (pageWidth * actualScale * numberPagesToShow);
            Log.d("D", "setMidResBorderDebug with width = " + midResWidth);
            Log.d("D", "setMidResBorderDebug with height = " + midResHeight);
            Log.d("D", "setMidResBorderDebug with border = " + border);


            DebugLog.log("D", "277779 scroll to is " + myScrollView.getScrollX() + " " + midresParam.leftMargin + " " + myScrollView.getScrollY());
            myScrollView.scrollTo(myScrollView.getScrollX(), myScrollView.getScrollY());

            midresParam.leftMargin = 0;
            Log.d("D", "setMidResBorderDebug with leftMargin = 0");

            if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                rssButtonContainer.setVisibility(View.GONE);
            }


            pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
            pageNumberTextViewRight.setVisibility(View.INVISIBLE);



            if (!disableScrollButtons) {
                // hide and disable the scroll buttons
                scrollForwardPageButton.setAlpha(0);
                scrollForwardPageButton.setClickable(false);

                scrollBackPageButton.setAlpha(0);
                scrollBackPageButton.setClickable(false);

                scrollForwardSectionButton.setAlpha(0);
                scrollForwardSectionButton.setClickable(false);

                scrollBackSectionButton.setAlpha(0);
                scrollBackSectionButton.setClickable(false);
            }
        }

        myScrollView.invalidate();
        midResView.invalidate();
    }


    private void drawFlippingArrows(RelativeLayout.LayoutParams paramsFNextButton, RelativeLayout.LayoutParams paramsSNextButton, RelativeLayout.LayoutParams paramsPrevButton) {
        if (!disableScrollButtons) {
            // Both orientations currently apply the same margins.
            if(BrasaViaUtil.getOrientation() == 0) {
                paramsFNextButton.topMargin = (midResHeight - paramsFNextButton.height) / 2;
                paramsFNextButton.leftMargin = midResWidth - paramsFNextButton.width;
                paramsSNextButton.leftMargin = midResWidth - paramsSNextButton.width;
                // The back button is centred using the forward button's height, so the two stay
                // level when their heights differ.
                paramsPrevButton.topMargin = (midResHeight - paramsFNextButton.height) / 2;
            } else {
                paramsFNextButton.topMargin = (midResHeight - paramsFNextButton.height) / 2;
                paramsFNextButton.leftMargin = midResWidth - paramsFNextButton.width;
                paramsSNextButton.leftMargin = midResWidth - paramsSNextButton.width;
                paramsPrevButton.topMargin = (midResHeight - paramsFNextButton.height) / 2;
            }
        }
    }


    /**
     * Page views are reused in a ring of numSlots views whose ids are pageId modulo numSlots. A
     * view holding another page is cleared of highlights and moved to the requested page. Ids at
     * or past pages.length are ignored.
     */
    public void drawPage(int pageId) {
        PageView pv;
        try {
            if (pageId < pages.length) {
                pv = (PageView) midResView.findViewById(pageId % numSlots);
                if (pv == null) {
                    DebugLog.log("Drawimage", "creating layout ");
                    DebugLog.log("D", "drawPage pageView == null, pageId=" + pageId);
                    pv = new PageView(this);
                    pv.setPageId(pageId);
                    pv.setId(pageId % numSlots);
                    midResView.addView(pv);
                } else {
                    DebugLog.log("D", "drawPage pageView != null, pageId=" + pageId + "/pageView.pageId=" + pv.pageId);

                    if (pv.pageId != pageId) {
                        DebugLog.log("D", "Moving " + pv.pageId + " to " + pageId);
                        pv.deleteHighlight();
                        pv.setPageId(pageId);
                    } else {
                        DebugLog.log("D", "do not draw page");
                    }
                }
            }
        } catch (NullPointerException e) {
        }
    }

    public void handleImageDraw(String url) {
        url = url.substring(url.indexOf("?") + 1);
        DebugLog.log("handleImageDraw", "handleImageDraw " + url);

        // The page id in the URL is looked up in translateId to find the local index; an unknown
        // id fails to unbox and the draw is dropped.
        Hashtable<String, String> params = BrasaViaUtil.getParams(url);
        PageView pv;
        int pageId = 0;

        try {
            if (translateId != null && params.get("pageId") != null)
                pageId = translateId.get(params.get("pageId"));
        } catch (Exception e) {
            return;
        }

        // Only the view whose id matches this slot is used, and it is drawn only if it still holds
        // this page; an image for a page that has since scrolled out is discarded.
        pv = (PageView) midResView.findViewById(pageId % numSlots);

        DebugLog.log("handleImageDraw", "handleImageDraw: pageid=" + pageId);
        if (pv == null)
            DebugLog.log("pageid not found", "handleImageDraw: pageid not found " + pageId);
        else if (pv.pageId == pageId) {
            try {
                // Throws when "useNewPageRenderingMethod" is missing; the catch below then falls
                // back to drawing on the current thread.
                if (defaultParams.get("useNewPageRenderingMethod").equals("1")) {
                    String imgType = params.get("imgType");
                    int pageToPass = pageId;

                    Log.d("D", "PAGE RENDERING DEBUG USING NEW METHOD " + imgType + " " + pageToPass);

                    final PageView me = pv;
                    final int pageToPass1 = pageToPass;
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run()  { me.drawImageOffMainThread(params, pageToPass1);
                        }
                    });


                    // Images are queued by type: "LL" goes to the low queue, "LT" to midQueueT and
                    // any other type to midQueueG. addTaskFirst places the newest request at the
                    // front of its queue.
                    if (imgType.contentEquals("LL")) {
                        getInstance().lowQueue.addTaskFirst(t);
                    } else if (imgType.contentEquals("LT")) {
                        getInstance().midQueueT.addTaskFirst(t);
                    } else {
                        getInstance().midQueueG.addTaskFirst(t);
                    }
                } else {
                    Log.d("D", "PAGE RENDERING DEBUG USING OLD METHOD");
                    pv.drawImage(params);
                }
            } catch (Exception e ) {
                Log.d("D", "PAGE RENDERING DEBUG ERROR HAS OCCURRED CALLING DRAW IMAGE. PLEASE HELP");
                pv.drawImage(params);
            }
        }
    }

}
