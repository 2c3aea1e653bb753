// Stand-in for Google Mobile Ads' AdRequest (the real ad network cannot be reached here).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
