// Stand-in for the ads SDK (an ad service, not rebuilt here): only the members this app calls.
// There is no ad network here, so every load reports failure to its listener and no ad is ever shown.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code every load reports: no ad network can be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
