// Stand-in for the ads SDK (an ad service, not rebuilt here): only the members this app calls.
// There is no ad network here, so every load reports failure to its listener and no ad is ever shown.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View mHeadlineView, mBodyView, mCallToActionView, mIconView, mPriceView, mStarRatingView, mStoreView;
    private MediaView mMediaView;
    private UnifiedNativeAd mNativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { mHeadlineView = view; }
    public View getHeadlineView() { return mHeadlineView; }
    public void setBodyView(View view) { mBodyView = view; }
    public View getBodyView() { return mBodyView; }
    public void setCallToActionView(View view) { mCallToActionView = view; }
    public View getCallToActionView() { return mCallToActionView; }
    public void setIconView(View view) { mIconView = view; }
    public View getIconView() { return mIconView; }
    public void setPriceView(View view) { mPriceView = view; }
    public View getPriceView() { return mPriceView; }
    public void setStarRatingView(View view) { mStarRatingView = view; }
    public View getStarRatingView() { return mStarRatingView; }
    public void setStoreView(View view) { mStoreView = view; }
    public View getStoreView() { return mStoreView; }
    public void setMediaView(MediaView view) { mMediaView = view; }
    /**
     * Only stores the ad; the SDK's view also registers the ad and its asset views so it can track
     * clicks and impressions.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) { mNativeAd = nativeAd; }

    public void destroy() {
        mNativeAd = null;
    }
}
