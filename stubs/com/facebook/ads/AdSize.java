// Stand-in for AdSize of Facebook's Audience Network SDK (com.facebook.ads): written for this app,
// not the SDK itself.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
