// Stand-in for AdSettings of Facebook's Audience Network SDK (com.facebook.ads): written for this
// app, not the SDK itself. Nothing is sent anywhere.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
