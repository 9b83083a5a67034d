/*
 * Shows a paged tutorial of remote images and then, if the launching intent asked for it, starts
 * the metered paywall as the activity is destroyed. onCreate first applies the language named by
 * the app's language string resource and records in preferences that the tutorial was shown. It
 * then picks the tablet or phone image list from the screen's physical diagonal and hands that
 * list to a TutorialPagerAdapter, which finishes this activity once the user pages past the end.
 * The skip button finishes it early, and either way onDestroy runs the paywall setup when both the
 * global paywall switch and the intent flag are set.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.telsavio.SharedVariables;
import com.telsavio.paywall.RSSReaderPaywallCallbacks;
import com.quadevia.paywall.TaMeteredPaywall;

import java.util.Locale;

public class TutorialActivity extends Activity {

  /**
   * Boxed flag that every path of onCreate sets from the intent extra; it is false when the extra
   * is absent or reading it throws, and onDestroy reads it to decide whether to start the paywall.
   */
  Boolean initPaywallOnDeath;
  /**
   * Diagonal in inches at or above which the device counts as a tablet.
   */
  final float TABLET_SIZE_THRESHOLD = 6.5f;
  ViewPager vp = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d("D", "TutorialDebug TutorialActivity.onCreate reached");
    super.onCreate(savedInstanceState);
    // Runs before setContentView so the layout and its strings are inflated under the updated
    // locale configuration.
    setLocale();
    setContentView(R.layout.tutorial);
          
    Log.d("D", "TutorialDebug TutorialActivity.onCreate setting TUTORIAL_SHOWN true");
    SharedPreferences ePrefs = getSharedPreferences("enter", 0);
    SharedPreferences.Editor editor = ePrefs.edit();
    // don't show the tutorial anymore
    editor.putBoolean("tutorialShown", true);
    // commit writes synchronously at creation, so the tutorial counts as shown even if the user
    // skips it or the process dies before the last page.
    editor.commit();          
          
    Log.d("D", "TutorialDebug TutorialActivity.onCreate determining if we need to init paywall on death");
    Bundle extras = this.getIntent().getExtras();
    try {
      if (extras != null && extras.getBoolean("initPaywallOnDeath", false)) {
        initPaywallOnDeath = true;
      } else {
        initPaywallOnDeath = false;
      }
    } catch (Exception e) {
      initPaywallOnDeath = false;
      e.printStackTrace();
    }
    Log.d("D", "TutorialDebug TutorialActivity.onCreate initPaywallOnDeath=" + initPaywallOnDeath);

    Log.d("D", "TutorialDebug TutorialActivity.onCreate determining device type");
    DisplayMetrics dm = getResources().getDisplayMetrics();
    float density  = dm.density;
    int dpHeight = dm.heightPixels;
    int dpWidth  = dm.widthPixels;
    int screenLayout = (getResources().getConfiguration().screenLayout &   Configuration.SCREENLAYOUT_SIZE_MASK);

    // Compute screen size
    float screenWidth  = dm.widthPixels / dm.xdpi;
    // Pixels divided by pixels per inch give each side in inches, and the Pythagorean sum gives
    // the diagonal. For example, 1080 by 1920 pixels at 440 dpi gives about 2.45 by 4.36 inches, a
    // diagonal near 5.0, which is below the threshold and selects the phone images.
    float screenHeight = dm.heightPixels / dm.ydpi;
    float size = (float) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);

    Boolean isTablet = size >= TABLET_SIZE_THRESHOLD;
    Log.d("D", "TutorialDebug TutorialActivity.onCreate device type is tablet? " + isTablet);
    TutorialPagerAdapter tpa = null;
    if (isTablet) {
      Log.d("D", "TutorialDebug TutorialActivity.onCreate loading tablet tutorial");
      // The two branches differ only in the image list passed; the adapter turns each string into
      // one page.
      tpa = new TutorialPagerAdapter((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE), SharedVariables.tabletTutorialImages, this);
    } else {
      Log.d("D", "TutorialDebug TutorialActivity.onCreate loading phone tutorial");
      tpa = new TutorialPagerAdapter((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE), SharedVariables.phoneTutorialImages, this);
    }
    
    // finish the activity when the user has iterated through the tutorial
    Log.d("D", "TutorialDebug TutorialActivity.onCreate setting up view pager");
    vp  = (ViewPager) findViewById(R.id.tutorialViewPager);  
    vp.setAdapter(tpa);
    vp.setCurrentItem(0);
    Log.d("D", "TutorialDebug TutorialActivity.onCreate done setting up view pager");
    
    Log.d("D", "TutorialDebug TutorialActivity.onCreate setting up onClick listener");
    Button skipButton = (Button)findViewById(R.id.skipButton);
    skipButton.setOnClickListener(new Button.OnClickListener(){
      @Override
      public void onClick(View v) {
        Log.d("D", "TutorialDebug Tutorial Skip button clicked, finishing TutorialActivity");
        // Finishing here still goes through onDestroy, so skipping triggers the same paywall setup
        // as completing the tutorial.
        finish();
      }
    });
    Log.d("D", "TutorialDebug TutorialActivity.onCreate returning");
  }

  @Override
  public void onDestroy(){
    Log.d("D", "TutorialDebug TutorialActivity.onDestroy reached");
    try {
      // Both the app-wide switch and this activity's intent flag must be true. The static
      // initInstance, given MainActivity.getInstance() and the "ta_metered_paywall" preferences,
      // is called before the two getInstance calls that attach callbacks and start the paywall.
      if (SharedVariables.isPaywallEnabled && initPaywallOnDeath) {
        Log.d("D", "TutorialDebug TutorialActivity.onDestroy initializing Paywall");
        TaMeteredPaywall.initInstance(MainActivity.getInstance(), this.getSharedPreferences("ta_metered_paywall",0));
        TaMeteredPaywall.getInstance().setCallbacks(new RSSReaderPaywallCallbacks());                  
        SharedPreferences ePrefs2 = this.getSharedPreferences("enter2", 0);
        // The app id comes from the "enter2" preferences, and is an empty string when none is
        // stored.
        TaMeteredPaywall.getInstance().ta_initPaywall(ePrefs2.getString("paywallAppId", ""), true, null);
      } else {
        Log.d("D", "TutorialDebug TutorialActivity.onDestroy not initializing Paywall");
      }
    } catch (Exception e) {
      // Any exception during setup is logged and swallowed, so super.onDestroy below still runs.
      Log.d("D", "BAD " + e);
    }
    super.onDestroy();
    Log.d("D", "TutorialDebug TutorialActivity.onDestroy returning");
  }
  

 // attempt to change the locale to something readable
  public void setLocale() {
    Locale locDutch = null;

    Locale loc= null;

    // The language resource is compared case-insensitively and re-read for each branch, and a name
    // matching no branch falls through to plain English. Each branch changes the JVM default
    // locale and also sets loc, which the code after the chain writes into the resources
    // configuration.
    if (getResources().getString(R.string.language).equalsIgnoreCase("English")) {

      try {

        // getDisplayCountry names the default country in the default locale's language, so these
        // comparisons match only English country names; any other name gives US English.
        String countryName = java.util.Locale.getDefault().getDisplayCountry();

        if (countryName.equals("Australia")) {

          Locale.setDefault(new Locale("en", "AU"));

          loc=new Locale("en", "AU");

        }

        else if (countryName.equals("United Kingdom")) {

          Locale.setDefault(new Locale("en", "GB"));

          loc=new Locale("en", "GB");

        }

        else {

          Locale.setDefault(new Locale("en", "US"));

          loc=new Locale("en", "US");

        }

      } catch (Exception e) {
        // If reading the default country throws, plain English with no country is used.
        Log.d("D", "Checking Language error");
        Locale.setDefault(Locale.ENGLISH);

        loc=Locale.ENGLISH;

      }

    }

    else if (getResources().getString(R.string.language).equalsIgnoreCase("Italian")){

      Locale.setDefault(Locale.ITALIAN);

      loc=Locale.ITALIAN;

    } 
    else if (getResources().getString(R.string.language).equalsIgnoreCase("German")) {
      Log.d("D", "Extra Date Info Set To German prob");
      Locale.setDefault(Locale.GERMAN);
      loc=Locale.GERMAN;
    }
    else if (getResources().getString(R.string.language).equalsIgnoreCase("French")) {
      Locale.setDefault(Locale.FRENCH);
      loc=Locale.FRENCH;
    }
    else if (getResources().getString(R.string.language).equalsIgnoreCase("Dutch")) {
      // Dutch is paired with the Netherlands as its country.
      locDutch=new Locale("nl", "NL");
      Locale.setDefault(locDutch);
      loc=locDutch;
    }

    else if (getResources().getString(R.string.language).equalsIgnoreCase("Spanish")) {

      // This builds a locale from the two-letter codes "es"/"ES" that resource qualifiers
      // match.
      Locale locSpanish = new Locale("es", "ES");
      Locale.setDefault(locSpanish);

      loc=locSpanish;
    }
    else {
      Locale.setDefault(Locale.ENGLISH);
      loc=Locale.ENGLISH;
    }

    // A fresh Configuration with just the chosen locale filled in is applied to the base context's
    // resources along with the current display metrics, so resources loaded by this context
    // afterwards resolve under that locale.
    Configuration config = new Configuration();

    config.locale = loc;

    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

  }
  
}
