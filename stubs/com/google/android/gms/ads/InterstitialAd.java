// Stand-in for Google Mobile Ads, which can't be had here: no ad server answers, so every load
// fails at once with "no fill" and no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * In this stub the failure arrives synchronously inside loadAd, unlike the SDK, which reports
     * load results later.
     */
    public void loadAd(AdRequest adRequest) {
        // 3: no fill
        adListener.onAdFailedToLoad(3);
    }

    public void show() {
    }
}
