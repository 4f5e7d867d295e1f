// Stand-in for AdMob (Google Mobile Ads): the request handed to AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
