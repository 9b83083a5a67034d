package com.brasavia.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.net.URLDecoder;
import java.util.Hashtable;

public class BrasaVia extends ActionBarActivity implements
        View.OnTouchListener ,
        SeekBar.OnSeekBarChangeListener{


    //SETUP FIELDS

    public ImageView indexImage;
    public ImageView browseImage;
    public ImageView thumbnailImage;
    public TextView loadingTextViewPercent;
    public ImageView loadingImageView;

    public Hashtable<String, String> defaultParams = null;

    AQuery aq;

    LinearLayout buttonBarContainer;
    public RelativeLayout downloadButtonLayout;

    public String lastDisplayedLoadingText;

    public boolean currentlyDownload;

    public String localStorage;

    public DatabaseHandler mDatabaseHandler;

    int buttonHighlightColor;
    int defaultButtonHighlightColor;
    boolean enableHighlighting;

    boolean customBrowseButton;
    String customBrowseButtonOn;
    String customBrowseButtonOff;
    String customBrowseButtonSpecial;

    boolean customThumbsButton;
    String customThumbsButtonOn;
    String customThumbsButtonOff;

    boolean customIndexButton;
    String customIndexButtonOn;
    String customIndexButtonOff;

    public CURRENTSTATE currentState;

    public enum CURRENTSTATE {
        NONE(5),
        THUMB(4),
        SEARCH(3),
        ARTICLE(2),
        BROWSE(1);

        private final int state;

        CURRENTSTATE(int state) {
            this.state = state;
        }
    }


    /**
     * Resets all three tab icons to their default state, then highlights the one matching
     * currentState. Reordering these two steps would leave more than one icon highlighted.
     */
    public void changeButtonIcon() {
        Log.d("D","CHANGE BUTTON ICON DEBUG WITH COLOR AND DEFAULT AND STATE = "+buttonHighlightColor+" "+defaultButtonHighlightColor+" "+currentState);
        // Tinting applies only when highlighting is enabled and both colours are non-zero, because
        // 0 is treated as "not configured".
        if (buttonHighlightColor !=0&&defaultButtonHighlightColor!=0&&enableHighlighting) {
            if (indexImage!=null){
                indexImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (browseImage!=null){
                browseImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (thumbnailImage!=null){
                thumbnailImage.setColorFilter(defaultButtonHighlightColor);
            }

            if (currentState ==  CURRENTSTATE.ARTICLE){
                if (indexImage!=null){
                    indexImage.setColorFilter(buttonHighlightColor);
                }

            }
            else if (currentState ==  CURRENTSTATE.BROWSE){
                if (browseImage!=null){
                    browseImage.setColorFilter(buttonHighlightColor);
                }

            }
            else if (currentState ==  CURRENTSTATE.THUMB){
                if (thumbnailImage!=null){
                    thumbnailImage.setColorFilter(buttonHighlightColor);
                }

            }
        }

        // With highlighting disabled, the icons are swapped for their custom off/on images
        // instead. This only happens for buttons whose custom images were recorded by
        // parseIcon(ImageView, JsonObject).
        if (!enableHighlighting) {
            if (customBrowseButton){
                if (browseImage!=null){
                    parseIcon(browseImage,customBrowseButtonOff);
                }

            }
            if (customThumbsButton){
                if (thumbnailImage!=null){
                    parseIcon(thumbnailImage,customThumbsButtonOff);
                }
            }
            if (customIndexButton){
                if (indexImage!=null){
                    parseIcon(indexImage,customIndexButtonOff);
                }
            }

            if (currentState ==  CURRENTSTATE.ARTICLE) {
                if (customIndexButton){
                    if (indexImage!=null){
                        parseIcon(indexImage,customIndexButtonOn);
                    }

                }
            } else if (currentState ==  CURRENTSTATE.BROWSE) {
                if (customBrowseButton){
                    if (browseImage!=null){
                        parseIcon(browseImage,customBrowseButtonOn);
                    }

                }
            } else if (currentState ==  CURRENTSTATE.THUMB) {
                if (customThumbsButton){
                    if (thumbnailImage!=null){
                        parseIcon(thumbnailImage,customThumbsButtonOn);

                    }
                }
            }
        }
    }


    public String checkCustomLabel(String function){
        String toReturn = defaultParamsContainsKey(function);
        return toReturn;
    }

    /**
     * Returns "" when there is no key, no params, or no entry for the key, so callers can test for
     * an empty string instead of null.
     */
    public String defaultParamsContainsKey(String function){
        String toReturn = "";
        String key = determineKeyBasedOffFunction(function);
        if (!key.equals("") && defaultParams != null && defaultParams.containsKey(key)) {
            toReturn = defaultParams.get(key);
        }

        return toReturn;
    }

    /**
     * Maps a button function to its relabel key in defaultParams. An unknown function gives "",
     * which defaultParamsContainsKey treats as "no custom label".
     */
    public String determineKeyBasedOffFunction(String function){
        String toReturn = "";
        if (function.equals("openBrowse")) {
            toReturn = "gbook_button";
        } else if (function.equals("openThumbnail")) {
            toReturn = "phodir_button";
        } else if (function.equals("openIndex")) {
            toReturn = "ebook_button";
        } else if (function.equals("openSearch")) {
            toReturn = "search_button";
        } else if (function.equals("openOptionPageSettings")) {
            toReturn = "setting_button";
        } else if (function.equals("openOptionPageEditions")) {
            toReturn = "option_button";
        } else if (function.equals("openOptionPageHelp")) {
            toReturn = "help_button";
        } else if (function.equals("downloadEdition")) {
            toReturn = "OfflineActionLabel";
        } else if (function.equals("fitPageToggle")) {
            toReturn = "fitPageImg_button";
        }
        return toReturn;
    }


    public boolean shouldUseDefaultCalendarIcon;

    /**
     * Builds one bar cell: a container holding a centred inner container, which holds the image
     * with a text label below it. The label is shown only on tablets.
     */
    public void addToParentTablet(ImageView imageView,JsonObject jO,final int numButtons,int idToSet,boolean isTablet,int textColor){


        Log.d("D", "ADD TO PARENT DEBUG");

        imageView.setId(idToSet);

        RelativeLayout container = new RelativeLayout(getInstance());
        RelativeLayout innerContainer = new RelativeLayout(getInstance());

        TextView buttonText = new TextView(getInstance());


        if (isTablet) {
            Log.d("D", "PERCENT DEBUG FUNCTION = "+jO.get("function").getAsString());
            buttonText = new TextView(getInstance());

            String buttonRelabel = checkCustomLabel(jO.get("function").getAsString());
            Log.d("D", "parseButton download debug text function = "+jO.get("function").getAsString());
            Log.d("D", "parseButton download debug text functionDownload = downloadEdition");

            Log.d("D", "parseButton download debug text currentlyDownload = "+currentlyDownload);

            // Every button except downloadEdition takes this branch, and downloadEdition takes it
            // only while no download is running.
            if (!jO.get("function").getAsString().equals("downloadEdition")||(jO.get("function").getAsString().equals("downloadEdition")&&!currentlyDownload)) {
                // Label precedence is fixed: forceText "1" keeps the JSON text, then a custom
                // label from defaultParams, then the Translator text, and the JSON text only if
                // the Translator has no entry for the function.
                if (jO.get("forceText").getAsString().equals("1")) {
                    buttonText.setText(jO.get("text").getAsString());
                    Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONS FORCE TEXT WAS 1, SETTING WHAT WAS IN JSON = "+jO.get("text").getAsString());

                }
                else  if (!buttonRelabel.equals("")) {
                    Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONS CUSTOM VALUE DETECTED IN PSETUP USING = "+buttonRelabel);
                    try{
                        // Custom labels are stored URL-encoded in defaultParams. If decoding
                        // fails, the raw value is shown rather than leaving the button blank.
                        Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONS CUSTOM VALUE DETECTED IN PSETUP DECODED USING = "+URLDecoder.decode(buttonRelabel, "UTF-8"));
                        buttonText.setText(URLDecoder.decode(buttonRelabel, "UTF-8"));
                    }
                    catch (Exception e){
                        buttonText.setText(buttonRelabel);
                    }
                }
                else {
                    Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONSSETTING VALUE FROM TRANSLATOR");
                    setTextFromTranslator(jO.get("text").getAsString(), buttonText, jO.get("function").getAsString());
                }
                // The openLiveNews label is blanked whenever rssIsEnable is "0". Whatever text was
                // chosen above is overwritten.
                if (defaultParams != null && defaultParams.containsKey("rssIsEnable") && defaultParams.get("rssIsEnable").equals("0") && jO.get("function").getAsString().equals("openLiveNews")) {
                    buttonText.setText("");
                }
            }
            else {
                if (!lastDisplayedLoadingText.equals("")) {
                    if (downloadButtonLayout!=null){
                        downloadButtonLayout.setVisibility(View.VISIBLE);
                    }

                    if (loadingTextViewPercent!=null){
                        Log.d("D", "parseButton download debug icon SETTING DOWNLOAD TEXT = "+lastDisplayedLoadingText);
                        loadingTextViewPercent.setVisibility(View.VISIBLE);
                        loadingTextViewPercent.setText(lastDisplayedLoadingText);
                    }
                    if (loadingImageView!=null){
                        Log.d("D", "parseButton download debug icon SETTING DOWNLOAD IMAGE = "+lastDisplayedLoadingText);
                        loadingImageView.setVisibility(View.VISIBLE);
                        String url = "file:///android_asset/waitwhite.gif";
                        Ion.with(loadingImageView).load(url);
                    }

                }
            }

            buttonText.setTextColor(getResources().getColor(R.color.white));
            buttonText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


            // From here on, loadingTextViewPercent points at this newly built label. Progress text
            // set later lands on the current download button, not on one from an earlier layout
            // pass.
            if (jO.get("function").getAsString().equals("downloadEdition")) {
                Log.d("D", "PERCENT DEBUG SETTING TEXTVIEW");
                loadingTextViewPercent = buttonText;
            }

            // This overrides the white colour set a few lines earlier, so textColor is the one
            // that takes effect.
            buttonText.setTextColor(textColor);

        }
        else {
            buttonText.setVisibility(View.GONE);
        }
        int height;
        int width;
        int widthImage;
        int heightImage;
        Log.d("D","ADD TO PARENT DEBUG BrasaViaUtil.getOrientation() = "+BrasaViaUtil.getOrientation());
        // A non-zero orientation stacks the buttons vertically. The size along the stacking axis
        // is then 0, so that weight alone splits the bar among the buttons.
        if (BrasaViaUtil.getOrientation() != 0) {
            buttonBarContainer.setOrientation(LinearLayout.VERTICAL);
            height = 0;
            int unusedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("width").getAsInt(), getResources().getDisplayMetrics());
            width = LinearLayout.LayoutParams.MATCH_PARENT;
            widthImage= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("width").getAsInt(), getResources().getDisplayMetrics());
            heightImage= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("height").getAsInt(), getResources().getDisplayMetrics());
        }
        else {
            buttonBarContainer.setOrientation(LinearLayout.HORIZONTAL);
            height = LinearLayout.LayoutParams.MATCH_PARENT;
            width = 0;
            widthImage= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("width").getAsInt(), getResources().getDisplayMetrics());
            heightImage= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("height").getAsInt(), getResources().getDisplayMetrics());
        }

        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(width,height);
        containerLayoutParams.gravity = Gravity.CENTER;
        // Each button gets an equal share of the bar. For example, 4 buttons give each a weight of
        // 0.25. If numButtons is 0, the weight becomes Infinity.
        final float weight = 1/(float)numButtons;
        containerLayoutParams.weight = weight;

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imageLayoutParams.width=widthImage;
        imageLayoutParams.height=heightImage;

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The label sits below the image, so the image must already carry idToSet, which was set
        // at the top of this method.
        textLayoutParams.addRule(RelativeLayout.BELOW,idToSet);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);


        if (jO.get("function").getAsString().equals("downloadEdition")) {

            Log.d("D", "PERCENT DEBUG SETTING TEXTVIEW");
            // These references let the download progress code update this button's image and
            // container later.
            loadingImageView = imageView;
            downloadButtonLayout = innerContainer;

            int db_status = mDatabaseHandler.getCurrentDatabaseStatus(getInstance().prefs.getString("last_issue", ""), getInstance().prefs.getString("last_edition", ""));
            Log.d("D", "downloadButton debug show or hide defaultConnectivity = " + Integer.valueOf(defaultParams.get("defaultConnectivity")));
            Log.d("D", "downloadButton debug show or hide db_status = " + db_status);
            // The download button is hidden, but still takes up its space, when
            // defaultConnectivity is 2 or the stored issue status is 5 or 13. This throws if
            // defaultConnectivity is missing or not an integer.
            if (Integer.valueOf(defaultParams.get("defaultConnectivity")) == 2 || db_status == 5 || db_status == 13) {
                downloadButtonLayout.setVisibility(View.INVISIBLE);
            }
        }

        innerContainer.addView(imageView, imageLayoutParams);
        innerContainer.addView(buttonText, textLayoutParams);


        if (jO.get("function").getAsString().equals("downloadEdition")){
            String topDatabasePath = localStorage + "database.db";
            DatabaseHandler tmp = new DatabaseHandler("");

            tmp.setPath(topDatabasePath);
        }

        RelativeLayout.LayoutParams innerContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        innerContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        container.addView(innerContainer, innerContainerLayoutParams);


        buttonBarContainer.addView(container, containerLayoutParams);


    }

    public void setTextFromTranslator(String fallback,TextView tv,String function){
        boolean useFallback = returnTranslatorBasedOffFunction(function, tv);
        Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONS useFallback = "+useFallback);
        if (useFallback)
        {
            tv.setText(fallback);
        }
    }

    /**
     * Returns true only when the function has no Translator entry. In that case the TextView is
     * left untouched, so the caller can apply its fallback text.
     */
    public boolean returnTranslatorBasedOffFunction(String function,TextView tv){
        boolean toReturn = false;
        if (function.equals("openBrowse")) {
            tv.setText(Translator.getInstance().gbook_button);
        } else if (function.equals("openThumbnail")) {
            tv.setText(Translator.getInstance().phodir_button);
        } else if (function.equals("openIndex")) {
            tv.setText(Translator.getInstance().ebook_button);
        } else if (function.equals("openSearch")) {
            tv.setText(Translator.getInstance().search_button);
        } else if (function.equals("openOptionPageSettings")) {
            tv.setText(Translator.getInstance().setting_button);
        } else if (function.equals("openOptionPageEditions")) {
            tv.setText(Translator.getInstance().option_button);
        } else if (function.equals("openOptionPageHelp")) {
            tv.setText(Translator.getInstance().help_button);
        } else if (function.equals("downloadEdition")) {
            tv.setText(Translator.getInstance().offline_button);
        } else if (function.equals("fitPageToggle")) {
            tv.setText(Translator.getInstance().fitPageImg_button);
        }
        else {
            toReturn = true;
        }
        return toReturn;
    }



    /**
     * On phones the image itself is the bar cell, with no label. It is sized by weight along the
     * stacking axis and by the JSON dimension across it.
     */
    public void addToParentPhone(ImageView imageView,JsonObject jO,final int numButtons){


        Log.d("D", "ADD TO PARENT DEBUG");

        int height;
        int width;

        Log.d("D","ADD TO PARENT DEBUG BrasaViaUtil.getOrientation() = "+BrasaViaUtil.getOrientation());
        if (BrasaViaUtil.getOrientation() != 0) {
            buttonBarContainer.setOrientation(LinearLayout.VERTICAL);
            height = 0;
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("width").getAsInt(), getResources().getDisplayMetrics());
        }
        else {
            buttonBarContainer.setOrientation(LinearLayout.HORIZONTAL);
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("height").getAsInt(), getResources().getDisplayMetrics());
            width =0;
        }

        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(width,height);
        imageLayoutParams.gravity = Gravity.CENTER;
        final float weight = 1/(float)numButtons;
        Log.d("D","ADD TO PARENT DEBUG WITH WEIGHT = "+weight);
        imageLayoutParams.weight = weight;
        buttonBarContainer.addView(imageView,imageLayoutParams);
    }




    /**
     * The generic iconUrlOn/iconUrlOff keys take priority over their orientation-specific
     * variants. If no "on" URL resolves, the method throws before anything is loaded.
     */
    public void parseIcon(final ImageView imageView, JsonObject jO){

        JsonElement jsonElement_ON = jO.get("iconUrlOn");


        if(jsonElement_ON == null){
            if(BrasaViaUtil.isPortrait()){
                jsonElement_ON = jO.get("iconUrlOnPortrait");
            }else{
                jsonElement_ON = jO.get("iconUrlOnLandscape");
            }
        }

        JsonElement jsonElement_OFF = jO.get("iconUrlOff");

        if(jsonElement_OFF == null){
            if(BrasaViaUtil.isPortrait()){
                jsonElement_OFF = jO.get("iconUrlOffPortrait");
            }else{
                jsonElement_OFF = jO.get("iconUrlOffLandscape");
            }
        }
        final JsonElement jsonElement_SPECIAL = BrasaViaUtil.isPortrait() ? jO.get("iconUrlPortraitSpecial") : jO.get("iconUrlLandscapeSpecial");

        final JsonElement jsonElementFunction = jO.get("function");


        String imageUrl = jsonElement_ON.getAsString();


        Log.d("D", "JSON PARSE DEBUG CHECKING IMAGE URL " + imageUrl);

        // Any URL containing "http" is loaded remotely. A value with a "local:" prefix is read
        // from the hybrid buttons folder under localStorage. Anything else falls back to a
        // built-in drawable for the function.
        if(imageUrl.contains("http")) {
            Log.d("D", "JSON PARSE DEBUG IMAGE CONTAINED HTTP, LOADING URL = " + imageUrl);

            aq.id(imageView).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                public void callback(final String url, final ImageView iv, final Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
        }
        else if(imageUrl.contains("local:")){

            imageUrl = imageUrl.replace("local:","");

            File imgFile = new File(localStorage+"/exec/hybrid/buttons/ipad/"+imageUrl);
            Log.d("D","parsingImageDebug detected local image, looking for "+localStorage+"/exec/hybrid/buttons/ipad/"+imageUrl);


            if(imgFile.exists()){
                Log.d("D","parsingImageDebug that file exists");
                try {

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    imageView.setImageBitmap(myBitmap);
                    // Once a local image is used for the editions button, the default calendar
                    // icon is no longer applied.
                    if (jsonElementFunction.getAsString().equals("openOptionPageEditions")){
                        Log.d("D","calendarIconDebug setting to false here 1 ");
                        shouldUseDefaultCalendarIcon =false;
                    }
                    // The on/off pair is recorded only when an off image is given. These pairs
                    // drive the icon swapping in changeButtonIcon.
                    if (jsonElementFunction.getAsString().equals("openBrowse")&&!jsonElement_OFF.getAsString().equals("")) {
                        customBrowseButton = true;
                        customBrowseButtonOff = jsonElement_OFF.getAsString();
                        customBrowseButtonOn = jsonElement_ON.getAsString();
                        // This throws when no special icon key exists for the current orientation.
                        // The exception is caught below and replaces the button with its default
                        // drawable.
                        customBrowseButtonSpecial = jsonElement_SPECIAL.getAsString();
                        Log.d("D","consendaDebug in parseIcon with off/on/special = "+customBrowseButtonOff+" "
                        +customBrowseButtonOn+" "+customBrowseButtonSpecial);
                    }
                    if (jsonElementFunction.getAsString().equals("openThumbnail")&&!jsonElement_OFF.getAsString().equals("")) {
                        customThumbsButton = true;
                        customThumbsButtonOff = jsonElement_OFF.getAsString();
                        customThumbsButtonOn = jsonElement_ON.getAsString();
                    }
                    if (jsonElementFunction.getAsString().equals("openIndex")&&!jsonElement_OFF.getAsString().equals("")) {
                        customIndexButton = true;
                        customIndexButtonOff = jsonElement_OFF.getAsString();
                        customIndexButtonOn = jsonElement_ON.getAsString();
                    }

                }
                catch (Exception e){
                    Log.d("D","parsingImageDebug EXCEPTION with e ="+e.getMessage());
                    setCorrectDrawableForLocalFunction(imageView,jsonElementFunction.getAsString());
                }
            }
            else {
                Log.d("D","parsingImageDebug that file does exists");
                setCorrectDrawableForLocalFunction(imageView,jsonElementFunction.getAsString());
            }


        }
        else {
            setCorrectDrawableForLocalFunction(imageView,jsonElementFunction.getAsString());
        }
    }

    /**
     * This variant takes a single image source, as used by changeButtonIcon. When the source
     * cannot be loaded, the fallback receives the source string itself rather than a function
     * name.
     */
    public void parseIcon(final ImageView imageView, String src){


        if(src.contains("http")) {


            aq.id(imageView).image(src, true, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                public void callback(final String url, final ImageView iv, final Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
        }
        else if(src.contains("local:")){

            String imageName = src.replace("local:","");

            File imgFile = new File(localStorage+"/exec/hybrid/buttons/ipad/"+imageName);
            Log.d("D","parsingImageDebug 1 looking for file "+localStorage+"/exec/hybrid/buttons/ipad/"+imageName);


            if(imgFile.exists()){
                Log.d("D","parsingImageDebug 1 that file exists");
                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    imageView.setImageBitmap(myBitmap);

                }
                catch (Exception e){
                    Log.d("D","parsingImageDebug 1 EXCEPTION with e ="+e.getMessage());
                    setCorrectDrawableForLocalFunction(imageView,src);
                }
            }
            else {
                Log.d("D","parsingImageDebug 1 that file does exists");
                setCorrectDrawableForLocalFunction(imageView,src);
            }


        }
        else {
            setCorrectDrawableForLocalFunction(imageView,src);
        }
    }

}
