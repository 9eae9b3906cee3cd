// Stand-in for the banner AdView of Facebook's Audience Network SDK (com.facebook.ads): written for
// this app, not the SDK itself. An empty view of no height; no ad is ever loaded and nothing reaches the network.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    // No ad is ever loaded, so the banner takes no height.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
