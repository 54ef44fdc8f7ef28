// Stand-in for the ad service's AdListener (com.google.android.gms.ads), which no registry here
// serves. The app overrides the callbacks it needs; the rest do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
