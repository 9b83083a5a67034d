// Stand-in for Google Mobile Ads in Play services
// (com.google.android.gms.ads.mediation.admob.AdMobExtras): extra targeting values for a request.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras != null ? new Bundle(extras) : null;
    }

    public Bundle getExtras() {
        return extras;
    }
}
