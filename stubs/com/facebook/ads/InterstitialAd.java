// Stand-in for InterstitialAd of Facebook's Audience Network SDK (com.facebook.ads): written for
// this app, not the SDK itself. No ad is ever loaded and nothing reaches the network.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
