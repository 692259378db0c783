/*
 * Holds app-wide state for one native exit ad and a lazily created MusicPlayerParam. On start it
 * initializes the Mobile Ads SDK. After about a second it posts a message to a handler, which
 * calls restartNativeExitAd. The exit ad moves through string statuses: restartNativeExitAd turns
 * NULL or FAIL into RUNNING and starts loadNativeExitAd, whose callbacks set SUCCESS with a filled
 * view, or FAIL. Screens read the ad through getNativeExitAdView and reset it with
 * destoryNativeExitAd or refreshNativeExitAd.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class FAApplication extends Application {

    /**
     * Set together in the load callback and cleared together on destroy; both must be non-null for
     * the ad to count as ready.
     */
    private UnifiedNativeAd exitAd = null;
    private UnifiedNativeAdView exitAdView = null;
    /**
     * Holds one of the FAParam status strings; onCreate replaces the empty start value with NULL
     * before any load can run.
     */
    private String exitAdStatus = "";
    private MusicPlayerParam musicPlayerParam;

    @Override
    public void onCreate() {
        super.onCreate();
        exitAdStatus = FAParam.STATUS_NULL;
        musicPlayerParam = null;

        MobileAds.initialize(this, FAParam.DALVOMEX_APP_ID);

        // Sleeps on a background thread, then hands the reload to the handler, so
        // restartNativeExitAd runs on the thread that created the handler rather than on this one.
        new Thread(new Runnable() { public void run() { try {
            Thread.sleep(1000);
            if (mainApplicationHandler != null) Message.obtain(mainApplicationHandler, MESSAGE_ADMOB_DELAY).sendToTarget();
        } catch (Exception e) {}}}).start();
    }

    /**
     * Requires the status to already be RUNNING, which restartNativeExitAd sets first; with any
     * other status, or null, no request is made.
     */
    private void loadNativeExitAd() {
        if (exitAdStatus != null) {
            if (exitAdStatus.equals(FAParam.STATUS_RUNNING)) {
                AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), FAParam.DALVOMEX_EXIT);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        exitAd = unifiedNativeAd;
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with no parent; whoever shows it must attach it to their own
                        // container.
                        exitAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_exit_content, null);
                        initialNativeExitAdView(unifiedNativeAd, exitAdView);
                        exitAdStatus = FAParam.STATUS_SUCCESS;
                    }
                });
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.v(FAParam.TAG, "ExAd load fail:" + errorCode);
                        exitAdStatus = FAParam.STATUS_FAIL;
                    }
                    @Override
                    public void onAdLoaded() {}
                }).build().loadAd(new AdRequest.Builder().build());
            }
        }
    }
    /**
     * Binds each asset view, then fills them; each fill sits in its own try block, so one missing
     * or mistyped view still leaves the others filled.
     */
    private void initialNativeExitAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        if (nativeAd != null && adView != null) {
            try {    //get rest view, must
                adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                adView.setPriceView(adView.findViewById(R.id.appinstall_price));
                adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
                adView.setStoreView(adView.findViewById(R.id.appinstall_store));
                adView.setMediaView(adView.findViewById(R.id.ad_media));
            } catch (Exception ex) {}
            //fill rest view with ad content; try-catch means exception will not kill program
            try { ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());} catch (Exception e) {}
            try { ((TextView) adView.getBodyView()).setText(nativeAd.getBody());} catch (Exception e) {}
            try { ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());} catch (Exception e) {}
            try { ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());} catch (Exception e) {}
            // Price, store and rating share one try, so an exception on the price view also skips
            // store and rating. INVISIBLE keeps their space in the layout when the ad has no value
            // for them.
            try {
                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }
                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }
                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {}
            // Registered after the assets are filled, so the ad view wraps content already in
            // place.
            try { adView.setNativeAd(nativeAd); } catch (Exception e) {}
        }
    }

    public boolean isNativeExitAdNull() { return exitAd == null || exitAdView == null; }
    public UnifiedNativeAd getNativeExitAd() { return exitAd; }
    public UnifiedNativeAdView getNativeExitAdView() {
        // Returns null unless both halves are present, matching isNativeExitAdNull.
        if (exitAd != null && exitAdView != null) { return exitAdView; }
        return null;
    }

    public String getExitAdStatus() { return exitAdStatus; }
    public void setExitAdStatus(String status) { exitAdStatus = status; }

    /**
     * Resets the status to NULL so a later restartNativeExitAd will load again.
     */
    public void destoryNativeExitAd() {
        if (exitAd != null) { exitAd.destroy(); exitAd = null; }
        if (exitAdView != null) { exitAdView.destroy(); exitAdView = null; }
        exitAdStatus = FAParam.STATUS_NULL;
    }

    /**
     * Loads only from FAIL or NULL; while RUNNING or SUCCESS it does nothing, so repeated calls
     * don't start a second request.
     */
    public void restartNativeExitAd() {
        if (exitAdStatus != null) {
            if (exitAdStatus.equals(FAParam.STATUS_FAIL) || exitAdStatus.equals(FAParam.STATUS_NULL)) {
                exitAdStatus = FAParam.STATUS_RUNNING;
                loadNativeExitAd();
            }
        }
    }

    /**
     * For example, from SUCCESS: destroy sets NULL, then restart sets RUNNING and starts a new
     * load, so the ready ad is dropped before the next one arrives.
     */
    public void refreshNativeExitAd() {
        destoryNativeExitAd();
        restartNativeExitAd();
    }

    /**
     * Creates the param object once, with the first context given; later calls keep it and ignore
     * their context.
     */
    public void initMusicPlayerParam(Context context) {
        if (musicPlayerParam == null) {
            musicPlayerParam = new MusicPlayerParam(context);
        }
    }
    public MusicPlayerParam getMusicPlayerParam() {
        return musicPlayerParam;
    }

    private final static int MESSAGE_ADMOB_DELAY = 88880;
    /**
     * Built when the application object is constructed, so it is bound to that thread's looper;
     * only MESSAGE_ADMOB_DELAY triggers a reload.
     */
    private Handler mainApplicationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ADMOB_DELAY) {
                restartNativeExitAd();
            }
        }
    };
}
