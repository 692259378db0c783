// Stand-in for the ads SDK (an ad service, not rebuilt here): only the members this app calls.
// There is no ad network here, so every load reports failure to its listener and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here; the SDK initializes itself.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
