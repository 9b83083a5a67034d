// Stand-in for Google Mobile Ads in Play services
// (com.google.android.gms.ads.doubleclick.PublisherAdRequest): a banner request with the network
// extras given to it.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {

    private final List<AdMobExtras> networkExtras;

    private PublisherAdRequest(List<AdMobExtras> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** Not in the real API: the extras the request was built with. */
    public List<AdMobExtras> getNetworkExtrasList() {
        return new ArrayList<>(networkExtras);
    }

    public static final class Builder {
        private final List<AdMobExtras> networkExtras = new ArrayList<>();

        public Builder addNetworkExtras(AdMobExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new ArrayList<>(networkExtras));
        }
    }
}
