/*
 * Manages one interstitial for an Advertisements record in a mode picked at construction by
 * getLOPAN. In Google mode the constructor creates the InterstitialAd, starts loading it and
 * installs a listener that reloads after each close and can show the ad once loaded when
 * showAdWhenLoaded is set. In LOPAN mode showAdvertiement creates a SASInterstitialView on demand
 * instead.
 */
package com.brasavia.android.ModuleClasses.Advertisements;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brasavia.android.ModuleClasses.Object.Advertisements;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import com.smartadserver.android.library.SASInterstitialView;

public class AdvertisementNativeInterstitial {

 Context mContext;
 Advertisements mAdvertisements;
 Boolean isLopan = false;

 InterstitialAd mInterstitialAd;
 SASInterstitialView mSASInterstitialView;

 public AdvertisementNativeInterstitial(Context context, Advertisements advertisements) {
  mContext = context;
  mAdvertisements = advertisements;
  isLopan = getLOPAN();

  // mInterstitialAd is created only here, so in LOPAN mode it stays null and the isLopan checks
  // keep the Google path from running.
  if (!isLopan) {
   mInterstitialAd = new InterstitialAd(mContext);
   mInterstitialAd.setAdUnitId(mAdvertisements.getAdUnitId());
   requestNewInterstitial();
   mInterstitialAd.setAdListener(new AdListener() {
    @Override
    public void onAdClosed() {
     super.onAdClosed();

     Log.d("D", "Ad Service Debug onAdClosed");
     // Loads the next ad right after one is dismissed, because a shown interstitial cannot be
     // shown again.
     requestNewInterstitial();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
     super.onAdFailedToLoad(errorCode);

     Log.d("D", "Ad Service Debug errorCode = " + errorCode);

    }

    @Override
    public void onAdLeftApplication() {
     super.onAdLeftApplication();
     Log.d("D", "Ad Service Debug onAdLeftApplication");

    }

    @Override
    public void onAdOpened() {
     super.onAdOpened();
     Log.d("D", "Ad Service Debug onAdOpened");
    }

    @Override
    public void onAdLoaded() {
     super.onAdLoaded();
     Log.d("D", "Ad Service Debug onAdLoaded showAdWhenLoaded = " + showAdWhenLoaded);
     // The flag is cleared before showing, so the reload after the next close is not shown
     // automatically.
     if (showAdWhenLoaded) {
      Log.d("D", "Ad Service Debug onAdLoaded Showing after loading");
      showAdWhenLoaded = false;
      
      showAdvertiement();
     }

    }
   });
  }
 }

 private void requestNewInterstitial() {

  if (isLopan) {

   Log.d("D", "Ad Service Debug Request new LOPAN AD UNUSED");

  } else {
   AdRequest adRequest = new AdRequest.Builder().build();
   // Exceptions from loadAd are caught and logged, so construction does not fail on a bad unit id.
   try {

    mInterstitialAd.loadAd(adRequest);
   } catch (Exception e) {
    Log.d("D", "Ad Service Debug could not load ad, check valid adUnit is being passed");
   }
   
  }
 }

 boolean showAdWhenLoaded = false;

 public void showAdvertiement() {

  if (isLopan) {

   Log.d("D", "Ad Service Debug Load and Show LOPAN AD");
   try {
    // Uses MainActivity's instance rather than mContext; a failure is logged and nothing is shown.
    mSASInterstitialView = new SASInterstitialView(MainActivity.getInstance());
   } catch (Exception e) {
    Log.d("D", "Ad Service Debug and show LOPAN AD failure e = " + e);
   }

  } else {

   Log.d("D", "Ad Service Debug showAdvertiement 1");
   Log.d("D", "Ad Service Debug showAdvertiement 2 adunit id = " + mInterstitialAd.getAdUnitId());

   // If no ad has loaded yet, the call does nothing and showAdWhenLoaded is left unchanged.
   if (mInterstitialAd.isLoaded()) {

    Log.d("D", "Ad Service Debug showAdvertiement is Loaded Show the Ad");
    mInterstitialAd.show();
   }

  }
 }

 private Boolean getLOPAN() {

  Boolean toReturn = false;
  String pSetup = mContext.getResources().getString(R.string.pSetup);
  String[] configuredPapers = mContext.getResources().getStringArray(R.array.lopanPublisherCodes);

  for (int i = 0; i < configuredPapers.length; i++) {

   // Strips "co_" and "_lopan" before the contains test, so "co_abc_lopan" matches any pSetup
   // containing "abc".
   if (pSetup.contains(configuredPapers[i].replace("co_", "").replace("_lopan", ""))) {
    toReturn = true;
   }
  }

  return toReturn;
 }

}
