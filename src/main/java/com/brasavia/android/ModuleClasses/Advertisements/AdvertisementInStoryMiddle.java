/*
 * Pairs a context with one Advertisements record for an in-story placement; both are set once in
 * the constructor and the record is read back through getmAdvertisements, with no loading or view
 * creation here.
 */
package com.brasavia.android.ModuleClasses.Advertisements;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.brasavia.android.ModuleClasses.Object.Advertisements;
import com.smartadserver.android.library.SASBannerView;

public class AdvertisementInStoryMiddle {

	Context mContext;
	Advertisements mAdvertisements;

	PublisherAdView mBannerAd;
	
	SASBannerView mSASBannerView;
	
	public AdvertisementInStoryMiddle(Context context, Advertisements advertisements) {

		mContext = context;
		mAdvertisements = advertisements;

	}

	public Advertisements getmAdvertisements() 
	{
		return mAdvertisements;
	}
}
