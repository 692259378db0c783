// Stand-in for the ads SDK (an ad service, not rebuilt here): only the members this app calls.
// There is no ad network here, so every load reports failure to its listener and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the id, unlike the SDK, whose loadAd requires one.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (mAdListener != null) mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
    }

    /** Never loaded, so there is nothing to show. */
    public void show() {
    }
}
