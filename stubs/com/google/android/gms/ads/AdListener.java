// Stand-in for Google Mobile Ads in Play services (com.google.android.gms.ads.AdListener): what an
// ad tells its owner. With the stand-in ads only onAdFailedToLoad(ERROR_CODE_NO_FILL) is heard.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
