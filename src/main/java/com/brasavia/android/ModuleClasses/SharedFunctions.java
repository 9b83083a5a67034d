/*
 * Static helpers for a news or e-paper reader. They format issue dates by language and a SHOW_WEEK
 * setting, forward ad and analytics events as Bundles through static messengers in
 * SharedVariables, build a server URL from string resources, clean up and advance page labels,
 * write text files, and URL-encode strings. They also show or hide a bottom banner in
 * MainActivity. The methods do not call one another; what they share is static state set up
 * elsewhere (the two messengers, BrasaVia.getInstance().defaultParams and
 * MainActivity.getInstance()), which must exist before the matching calls.
 */
package com.brasavia.android.ModuleClasses;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementNativeBanner;
import com.brasavia.android.ModuleClasses.Object.RomanNumeral;
import com.brasavia.android.BrasaVia;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import com.smartadserver.android.library.SASBannerView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharedFunctions {



    /**
     * Accepts an issue either already as dd/MM/yyyy or as eight packed digits in year, month, day
     * order. The output pattern is chosen from the language name and the SHOW_WEEK parameter, and
     * its text uses that language.
     */
    public static String formatDateAndDisplay(String issue, String language) {
        Log.d("D", "INDEX DEBUG FORMATTING AND DISPLAYING ISSUE = " + issue);
        //MANUALLY CONVERT TO USE SLASHES IN DATE.
        if (!issue.contains("/")) {
            // Input without a slash must be at least eight characters long, since this runs
            // outside any try block. Characters 0-3 become the year, 4-5 the month and 6-7 the
            // day.
            String year = issue.substring(0, 4);
            String month = issue.substring(4, 6);
            String day = issue.substring(6, 8);
            issue = day + "/" + month + "/" + year;

            Log.d("D", "INDEX DEBUG year month AND day = " + year + " " + month + " " + day);
            Log.d("D", "INDEX DEBUG ISSUE WAS NOT FORMATTED. NOW IT IS = " + issue);
        }

        SimpleDateFormat sdf;
        Date myDate;
        boolean usEnglish = false;

        //Set locale based on the actual language used.
        Locale localeToUse;
        if(language.equalsIgnoreCase("English"))
        {
            //Pick the English variant from the device country
            try
            {
                // English variants are chosen by matching the country's display name; any other
                // name, or an exception, falls back to en-US with month-first order.
                String currentCountry = Locale.getDefault().getDisplayCountry();
                if(currentCountry.equals("Australia"))
                {
                    localeToUse = new Locale("en", "AU");
                }
                else if(currentCountry.equals("United Kingdom"))
                {
                    localeToUse = new Locale("en", "GB");
                }
                else //If anything else, default to US.
                {
                    localeToUse = new Locale("en", "US");
                    usEnglish = true;
                }
            }
            catch(Exception e)
            {
                Log.d("D", "Checking Language error");
                usEnglish = true;
                localeToUse = new Locale("en", "US");
            }
        }
        else if(language.equalsIgnoreCase("Italian"))
        {
            localeToUse = new Locale("it", "IT");
        }
        else if(language.equalsIgnoreCase("German"))
        {
            localeToUse = new Locale("de", "DE");
        }
        else if(language.equalsIgnoreCase("French"))
        {
            localeToUse = new Locale("fr", "FR");
        }
        else if(language.equalsIgnoreCase("Dutch"))
        {
            localeToUse = new Locale("nl", "NL");
        }
        else if(language.equalsIgnoreCase("Spanish"))
        {
            localeToUse = new Locale("es", "ES");
        }
        else //Default to EN-US
            {
            // An unknown language name is treated like US English, so it also gets month-first
            // order.
            localeToUse = new Locale("en", "US");
            usEnglish = true;
        }


        Log.d("D","INDEX DEBUG FORMATTING AND containsKey SHOW_WEEK= " + (BrasaVia.getInstance().defaultParams != null && BrasaVia.getInstance().defaultParams.containsKey("SHOW_WEEK")));
        // A null map or a missing key takes the same path as a SHOW_WEEK value other than "1",
        // giving a plain numeric date.
        if(BrasaVia.getInstance().defaultParams != null && BrasaVia.getInstance().defaultParams.containsKey("SHOW_WEEK")) {
            String showWeek = BrasaVia.getInstance().defaultParams.get("SHOW_WEEK");
            Log.d("D","INDEX DEBUG FORMATTING AND SHOW_WEEK= " + showWeek);
            // Only the exact string "1" adds the full weekday name, written in localeToUse's
            // language, in front of the numeric date.
            if (showWeek.equals("1")) {
                // usEnglish means month-first order, used for US English and unknown languages.
                if(usEnglish) {
                    Log.d("D", "INDEX DEBUG 1 FORMATTING using format EEEE MM/dd/yyyy ");
                    //Show it in M-D-Y format
                    sdf = new SimpleDateFormat("EEEE MM/dd/yyyy", localeToUse);
                }
                else{
                    Log.d("D", "INDEX DEBUG 1.1 FORMATTING using format EEEE dd/MM/yyyy ");
                    sdf = new SimpleDateFormat("EEEE dd/MM/yyyy", localeToUse);
                }
            } else {
                Log.d("D", "INDEX DEBUG 2 FORMATTING using format dd/MM/yyyy ");
                //Check if it's english US or not
                if(usEnglish) {
                    sdf = new SimpleDateFormat("MM/dd/yyyy", localeToUse);
                }
                else
                {
                    sdf = new SimpleDateFormat("dd/MM/yyyy", localeToUse);
                }
            }

        }
        else {
            Log.d("D", "INDEX DEBUG 3 FORMATTING 1 using format dd/MM/yyyy ");
            //Check if it's English US or not
            if(usEnglish) {
                sdf = new SimpleDateFormat("MM/dd/yyyy", localeToUse);
            }
            else
            {
                sdf = new SimpleDateFormat("dd/MM/yyyy", localeToUse);
            }
        }

        try {
            // Parsing always uses day-first order, because the conversion above has already turned
            // packed input into dd/MM/yyyy; only the output pattern depends on locale.
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into
            // the next month instead of failing.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", localeToUse);
            myDate = formatter.parse(issue);//This needs to be always in this format
        } catch (Exception e) {
            //If this doesn't work, attempt to just use the current date instead.
            Log.d("D", "INDEX DEBUG 4 EXCEPTION WITH e = " + e.getMessage());
            // Unparseable text yields today's date, so the method returns a formatted string
            // instead of throwing.
            myDate = Calendar.getInstance().getTime();
        }
        // For example, with Italian and SHOW_WEEK "1" the pattern is "EEEE dd/MM/yyyy", which
        // gives an Italian weekday name followed by day/month/year.
        String finalText = sdf.format(myDate);
        return finalText;

    }
    /**
     * Wraps the text under the key "UpdatedValue" and sends a Message whose what field is
     * MSG_TO_SEND. Any exception, such as a null messenger or a failed send, is logged and
     * swallowed, so the caller never learns of it.
     */
    public static void sendAdvertismentMessage(int MSG_TO_SEND, String message) {
        Bundle b = new Bundle();
        b.putString("UpdatedValue", message);
        try {
            // Code 13 only adds a log line; the message that is sent is the same.
            if(MSG_TO_SEND== 13) {
                Log.d("D", "Ad Service Debug sendAdvertismentMessage MSG_RENDER_AD check duplications");
            }
            Message msg = Message.obtain(null, MSG_TO_SEND);
            msg.setData(b);

            SharedVariables.mAdvertsiementMessenger.send(msg);
        } catch (Exception e) {
            Log.d("D", "Eric sendAdvertismentMessage Service Exception e = " + e);
            e.printStackTrace();
        }
    }
    /**
     * Same delivery pattern as the ad messenger, with the keys "extras" and "screenName" and with
     * failures logged and swallowed.
     */
    public static void sendAnalyticsMessage(int MSG_TO_SEND, String screenName, ArrayList<String> extras) {

        Bundle b = new Bundle();
        b.putStringArrayList("extras", extras);

        b.putString("screenName", screenName);


        try {
            Message msg = Message.obtain(null, MSG_TO_SEND);
            msg.setData(b);

            SharedVariables.mAnalyticsMessenger.send(msg);
        } catch (Exception e) {
            Log.d("D", "Eric sendAnalyticsMessage Service Exception e = " + e);
            e.printStackTrace();
        }
    }

    public static String getMasterServer(Context mContext) {
        String sToReturn;
        try {
            String encodedAppName = URLEncoder.encode(mContext.getResources().getString(R.string.pSetup), "utf-8");
        } catch (Exception e) {
            Log.d("D", "encoding exceeption");
        }

        String serverName = mContext.getResources().getString(R.string.serverName);
        if (!serverName.startsWith("http://")) {
            serverName = "http://" + mContext.getResources().getString(R.string.serverName);
        } else {

            serverName = mContext.getResources().getString(R.string.serverName);
        }
        if (serverName.contains(".app"))
        {
            serverName = serverName.replace(".app", "");
            serverName = serverName.substring(serverName.indexOf(".") + 1);
            serverName = "http://server." + serverName;
        }
        sToReturn = serverName;
        return sToReturn;

    }
    /**
     * Moves every letter to the front, keeps all other characters in their order after them, and
     * strips leading zeros from that second group. For example, "A012" gives "A12" and "1A2" gives
     * "A12". A null page throws inside the try, so null is returned unchanged.
     */
    public static String normalizePage(String page){
        Log.d("D","normalizePage debug with page = "+page);
        String toReturn = page;

        try {
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < page.length(); i++) {
                char ch = page.charAt(i);
                if (isLetter(ch)) {
                    sb.append(page.charAt(i));
                } else {
                    sb2.append(page.charAt(i));
                }
            }


            StringBuilder finalProduct = new StringBuilder();


            String stringOfNums = sb2.toString();
            boolean gotSomething = false;

            for (int i = 0; i < stringOfNums.length(); i++) {
                char ch = stringOfNums.charAt(i);
                // Zeros are skipped only until the first character that is not a zero; a dash or
                // other symbol also ends the skipping. An all-zero group such as "A00" therefore
                // gives just "A".
                if (ch == '0' && !gotSomething) {
                    //Do nothing, it is a leading "0"
                } else if (!gotSomething) {
                    //Start this.
                    gotSomething = true;
                    finalProduct.append(stringOfNums.charAt(i));
                } else {
                    finalProduct.append(stringOfNums.charAt(i));
                }
            }


            String prefix = sb.toString();
            String number = finalProduct.toString();
            toReturn = prefix + number;


        }
        catch (Exception e)
        {

        }
        return toReturn;
    }

    /**
     * Uses Character.isLetter, which is Unicode-aware, so accented and non-Latin letters also
     * count as prefix letters.
     */
    public static boolean isLetter(char c) {
        return Character.isLetter(c);
    }
    public static boolean isDigit(char c) {
        return Character.isDigit(c);
    }

    /**
     * Creates the whole directory chain if it is missing, then writes sBody to the named file. A
     * FileWriter opened without the append flag truncates any existing file, so append here
     * amounts to a plain write. IOExceptions are only logged.
     */
    public static void generateNoteinDirectory(String sFileName, String sBody, String location) {
        try {
            File root = new File(location);
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.d("D", "GRAPHIC MODE DEBUG Eric debug graphic generateNoteinDirectory e " + e);
            e.printStackTrace();
        }
    }

/**
 * Makes URLEncoder's form encoding match JavaScript's encodeURIComponent by decoding ( ) ' ! ~
 * back to themselves and turning "+" into "%20". For example, "a b(c)" becomes "a+b%28c%29" and
 * then "a%20b(c)". A literal plus sign in the input is already "%2B", so the "+" replacement only
 * affects spaces.
 */
public static String encodeURIComponent(String sourceStr) {

        String result = null;

        try {
            result = URLEncoder.encode(sourceStr, "UTF-8")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java platforms, so this raw fallback is not expected to
            // run.
            result = sourceStr;
        }

        return result;
    }
    /**
     * Returns the label of the following page. It tries an Arabic number first and then a Roman
     * numeral, and returns "" if both attempts fail.
     */
    public static String getNextShownPage(String shownPage){
        String toReturn = "";
        try{

            // The pattern starts at the first digit from 1 to 9. Everything from there to the end
            // must parse as an int, so "P9" gives "P10", while "12a" or a number too large for an
            // int throws, is caught, and falls through to the Roman attempt.
            Pattern p = Pattern.compile("[1-9][0-9]*");
            Matcher m = p.matcher(shownPage);
            if(m.find()){
                //Normal Number. get the preceding string.
                int increment = Integer.parseInt(shownPage.substring(m.start()));
                increment++;
                Log.d("D","GetNextShownPage Normal shownPage "+shownPage+" increment = "+shownPage.substring(0,m.start()).concat(String.valueOf(increment)));
                toReturn = shownPage.substring(0,m.start()).concat(String.valueOf(increment));
                return toReturn;
            }
        }
        catch(Exception e){
            Log.d("D","GetNextShownPage error method 1 "+e);
        }
        try {
            // Every part of this anchored pattern is optional, so find() matches, possibly with an
            // empty match, at index 0 of any string. The whole string is therefore handed to
            // RomanNumeral, and anything it throws is caught below. Only uppercase numerals fit
            // the pattern, and unlike the numeric case the result keeps no prefix text.
            Pattern p2 = Pattern.compile("^M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})");
            Matcher m2 = p2.matcher(shownPage);
            if(m2.find()){
                //This is a Roman Numeral.
                String increment = shownPage.substring(m2.start());
                RomanNumeral rNumeral = new RomanNumeral(increment);
                int newValue = rNumeral.toInt();
                newValue++;
                rNumeral = new RomanNumeral(newValue);

                Log.d("D","GetNextShownPage Roman Numeral shownPage "+shownPage+" rNumeral = "+rNumeral.toString());
                toReturn = rNumeral.toString();
            }
        }
        catch(Exception e){
            Log.d("D","GetNextShownPage error method 2 "+e);
        }
        return toReturn;
    }
    /**
     * Acts only when activeActivity is "RSS" and the ad type is "article_mode_bottom"; every other
     * combination only logs. It touches views, so Android requires it to run on the main thread. A
     * null ad, a missing container or a view that is not an SASBannerView throws, and the
     * exception is logged and swallowed.
     */
    public static void renderNativeBannerFromService(AdvertisementNativeBanner currentAdToShow, String activeActivity){
            try {
                Log.d("D", "Ad Service Debug renderAdsFromService");
                Log.d("D", "Ad Service Debug renderAdsFromService activeActivity = " + activeActivity);
                Log.d("D", "Ad Service Debug renderAdsFromService currentAdToShow = " + currentAdToShow.getmAdvertisements().getName());
                if (activeActivity.equals("RSS")) {
                    Log.d("D", "Ad Service Debug renderAdsFromService set up in RSS");
                    if (currentAdToShow.getmAdvertisements().getType().equals("article_mode_bottom")) {
                        Log.d("D", "Ad Service Debug renderAdsFromService article_mode_bottom 1");
                        //Show the banner at the bottom of the container.


                        LinearLayout bottom_Ad_Container = (LinearLayout) MainActivity.getInstance().findViewById(R.id.bottom_Ad_Container);
                        // The container is made visible here because the hide path leaves it
                        // INVISIBLE after its slide-out.
                        bottom_Ad_Container.setVisibility(View.VISIBLE);
                        Log.d("D", "Ad Service Debug renderAdsFromService article_mode_bottom 2");
                        SASBannerView currBanner = (SASBannerView) currentAdToShow.createView(MainActivity.getInstance());
                        Log.d("D", "Ad Service Debug renderAdsFromService article_mode_bottom 3");

                        // Converts 50 dp to pixels for the current screen; for example, a density
                        // of 2.0 gives 100 px, and the cast truncates any fraction.
                        final int DPheight = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 50, MainActivity.getInstance().getResources()
                                        .getDisplayMetrics());
                        final LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, DPheight);
                        rLParams.gravity = Gravity.BOTTOM;
                        // Clearing the container first keeps exactly one banner in it, so repeated
                        // renders replace the banner instead of stacking banners.
                        bottom_Ad_Container.removeAllViews();
                        bottom_Ad_Container.addView(currBanner, rLParams);

                        final Animation anim = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.slide_in_top);
                        anim.setStartOffset(0);

                        Log.d("D", "Ad Service Debug renderAdsFromService article_mode_bottom 4");
                        Log.d("D", "Ad Service Debug renderAdsFromService article_mode_bottom 5");
                    }
                    else if (currentAdToShow.getmAdvertisements().getType().equals("article_mode_top")) {
                        Log.d("D", "Ad Service Debug renderAdsFromService article_mode_top TODO");

                    }
                }
                else{
                    //Needs to be handled by ePaper version.
                    Log.d("D", "Ad Service Debug renderAdsFromService set up in ePaper TODO");
                }

            } catch (Exception e) {
                Log.d("D", "Ad Service Debug renderAdsFromService ERROR = " + e);
            }
    }
    /**
     * Uses the same "RSS" and "article_mode_bottom" gating as rendering, but slides the bottom
     * container out instead of adding a view. The banner stays inside the container until the next
     * render clears it.
     */
    public static void hideNativeBannerFromService(AdvertisementNativeBanner currentAdToHide, String activeActivity){
        try {
            Log.d("D", "Ad Service Debug renderAdsFromService");
            Log.d("D", "Ad Service Debug renderAdsFromService activeActivity = " + activeActivity);

            if (activeActivity.equals("RSS")) {
                Log.d("D", "Ad Service Debug renderAdsFromService set up in RSS");
                if (currentAdToHide.getmAdvertisements().getType().equals("article_mode_bottom")) {
                    Log.d("D", "Ad Service Debug renderAdsFromService article_mode_bottom 1");



                    // Declared final so the anonymous animation listener below can capture it.
                    final LinearLayout bottom_Ad_Container = (LinearLayout) MainActivity.getInstance().findViewById(R.id.bottom_Ad_Container);

                    //Slide the container out and hide it when the animation ends
                    Animation mSlideOut = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.slide_out_bottom);
                    // A view animation does not change visibility by itself, so without this end
                    // callback the container would reappear once the slide finishes.
                    mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // INVISIBLE still reserves the container's layout space, unlike GONE,
                            // so the content around it does not shift.
                            bottom_Ad_Container.setVisibility(View.INVISIBLE);
                        }
                    });
                    mSlideOut.setStartOffset(0);

                    bottom_Ad_Container.startAnimation(mSlideOut);

                } else if (currentAdToHide.getmAdvertisements().getType().equals("article_mode_top")) {
                    Log.d("D", "Ad Service Debug renderAdsFromService article_mode_top TODO");

                }
            } else {
                Log.d("D", "Ad Service Debug renderAdsFromService set up in ePaper TODO");
            }

        } catch (Exception e) {
            Log.d("D", "Ad Service Debug renderAdsFromService ERROR = " + e);
        }
    }
}
