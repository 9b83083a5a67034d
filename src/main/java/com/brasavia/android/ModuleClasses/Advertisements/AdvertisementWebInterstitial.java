/*
 * Declares an empty web interstitial type with no fields or methods.
 */
package com.brasavia.android.ModuleClasses.Advertisements;

public class AdvertisementWebInterstitial {
}
