package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the start interstitial when the button's native ad was not ready, then opens
 * MainFragmentActivity once the ad is closed or has failed to load.
 */
public class InterstitialsAdStart extends Activity {

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(FAParam.DALVOMEX_START_INS);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                openMainFragmentActivity();
            }

            @Override
            public void onAdClosed() {
                openMainFragmentActivity();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void openMainFragmentActivity() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
