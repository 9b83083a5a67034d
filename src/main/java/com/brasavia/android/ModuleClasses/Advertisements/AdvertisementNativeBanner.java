/*
 * Wraps one Advertisements record as a banner and chooses between a SASBannerView (LOPAN mode) and
 * a Google PublisherAdView. The mode is fixed at construction by getLOPAN, which reads the pSetup
 * string and the lopanPublisherCodes array from resources. createView then builds the matching
 * view, and getmPubAdView builds the Google one on first use.
 */
package com.brasavia.android.ModuleClasses.Advertisements;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.brasavia.android.ModuleClasses.Object.Advertisements;
import com.telsavio.gridview.app.R;
import com.smartadserver.android.library.SASBannerView;

public class AdvertisementNativeBanner {

 Context mContext;
 Advertisements mAdvertisements;

 Boolean isLopan = false;

 PublisherAdView mBannerAd;
 PublisherAdView mPubAdView;

 SASBannerView mSASBannerView;

 public AdvertisementNativeBanner(Context context, Advertisements advertisements) {

  mContext = context;
  mAdvertisements = advertisements;
  isLopan = getLOPAN();
  if (isLopan) {

  }
 }

 public Advertisements getmAdvertisements() {
  return mAdvertisements;
 }

 public View createView(Context context) {
  if (isLopan) {
   Log.d("D", "Ad Service Debug AdvertisementNativeBanner createView LOPAN AD");
   mSASBannerView = new SASBannerView(context);
   // Converts 50 dp to pixels for the current screen, so at density 2.0 the banner is 100 px tall.
   int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
   ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpHeight);
   mSASBannerView.setLayoutParams(lParams);

   return mSASBannerView;
  } else {
   // Builds with mContext rather than the context argument, sets the unit id and standard banner
   // size, and returns null; callers reach this view through getmPubAdView.
   mPubAdView = new PublisherAdView(mContext);

   mPubAdView.setAdUnitId(mAdvertisements.adUnitId);
   mPubAdView.setAdSizes(AdSize.BANNER);
   return null;
  }
 }

 public PublisherAdView getmPubAdView() {

  // Creates the view on first call; in LOPAN mode createView builds only the SASBannerView, so
  // this still returns null.
  if (mPubAdView == null) {
   createView(mContext);
  }
  return mPubAdView;
 }

 boolean showAdWhenLoaded = false;

 public void showAdvertiement() {

  if (isLopan) {
   Log.d("D", "Ad Service Debug AdvertisementNativeBanner showAdvertiement LOPAN AD");
  }
 }

 private Boolean getLOPAN() {

  Boolean toReturn = false;

  String pSetup = mContext.getResources().getString(R.string.pSetup);
  String[] configuredPapers = mContext.getResources().getStringArray(R.array.lopanPublisherCodes);

  for (int i = 0; i < configuredPapers.length; i++) {

   // Cuts each code at the first "_l" and tests whether pSetup contains the leading piece, e.g.
   // "co_abc_lopan" gives "co_abc"; one match sets LOPAN mode.
   if (pSetup.contains(configuredPapers[i].split("_l")[0])) {
    toReturn = true;
   }
  }
  return toReturn;
 }

}
