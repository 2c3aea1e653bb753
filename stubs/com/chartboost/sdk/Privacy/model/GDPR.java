// Stand-in for the Chartboost SDK's GDPR consent value.
package com.chartboost.sdk.Privacy.model;

public class GDPR {
    public enum GDPR_CONSENT { BEHAVIORAL, NON_BEHAVIORAL }

    private final GDPR_CONSENT consent;

    public GDPR(GDPR_CONSENT consent) {
        this.consent = consent;
    }
}
