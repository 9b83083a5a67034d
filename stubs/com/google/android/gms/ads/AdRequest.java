// Stand-in for Google Mobile Ads in Play services (com.google.android.gms.ads.AdRequest): an ad
// request, and the code an ad fails with when no ad is served (the stand-in serves none).
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
