// Stand-in for the Google Mobile Ads SDK: the banner's callbacks, which do nothing until overridden.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
