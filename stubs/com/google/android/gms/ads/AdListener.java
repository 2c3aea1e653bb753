// Stand-in for Google Mobile Ads' AdListener: events of a banner.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
