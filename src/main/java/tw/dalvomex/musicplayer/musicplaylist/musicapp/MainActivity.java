/*
 * Gates app start behind a start screen and a native ad when storage write permission is missing
 * on API 23 and later, and otherwise forwards straight to MainFragmentActivity. Each resume counts
 * launches in preferences, then either starts loading an ad and reveals a start button after one
 * second, or builds the forward intent with the launching data URI and finishes. Tapping the
 * button stores a timestamp and shows the loaded ad in a full-screen dialog whose close button
 * appears after two seconds. buttonAd and buttonAdView are shared by the load callback, the dialog
 * and onDestroy.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.SleepTimeFragment;

public class MainActivity extends Activity {
	
	/**
	 * Only read from and written back to RATINGDATA preferences; nothing here changes it.
	 */
	private boolean rateFlag = false;
	/**
	 * Becomes true when the stored resume count reaches 2, and stays true because it is restored
	 * from preferences each time.
	 */
	private boolean showFlag = false;
	/**
	 * Resume counter kept in RATINGDATA: loaded, incremented and saved on every onResume.
	 */
	private int appCount;

	/**
	 * Latest loaded ad owned by this activity; replaced on each new load and released in
	 * onDestroy.
	 */
	private UnifiedNativeAd buttonAd = null;
	private UnifiedNativeAdView buttonAdView = null;
	private String buttonAdStatus;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Runs on every creation, so the sleep-timer preference starts from its reset value each
		// time this screen is built.
		resetPlaylistTimerData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (buttonAdView != null) {
			buttonAdView.destroy();
			buttonAdView = null;
		}
		if (buttonAd != null) {
			buttonAd.destroy();
			buttonAd = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Restoring before incrementing continues the stored count, e.g. stored 1 becomes 2, which
		// sets showFlag; later counts of 3 or more leave it set.
		restoreAppData();
  		appCount ++;
 		if (appCount == 2)
 			showFlag = true;

		saveAppData();

 		// Runtime permissions exist from API 23; on older versions the start screen is skipped
 		// entirely.
 		if (Build.VERSION.SDK_INT >= 23) {
  	        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

           		// The load starts now so the ad may be ready by the time the button is tapped.
           		loadButtonNativeAd();

          		final Button btnStart = findViewById(R.id.btnStart);
          		if (btnStart != null) {
           			btnStart.setOnClickListener(btnStartClickListener);
           			// The button stays hidden for 1000 ms; the background thread must post back
           			// through runOnUiThread because views can only be changed on the UI thread.
           			btnStart.setVisibility(View.GONE);

	          		new Thread(new Runnable() {
	          		    @Override
	          		    public void run() {
	          		        try {
	          		            Thread.sleep( 1000 );
	          		            runOnUiThread(new Runnable() {
	          		                @Override
	          		                public void run() {
	          		                 	btnStart.setVisibility(View.VISIBLE);
	          		                }
	          		            });
	          		        } catch (Exception e) {
	         		        }
	          		    }
	          		}).start();
          		}

      		}
  	        else {
				// The new intent carries the launching data URI, and finish() removes this screen
				// so Back does not return to it.
				Intent intent = new Intent(this, MainFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				setDefaultIntent(intent);
				startActivity(intent);
				finish();
  	        }
 		}
  	     else {
			Intent intent = new Intent(this, MainFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			setDefaultIntent(intent);
			startActivity(intent);
			finish();
  	     }

	}
	
	/**
	 * Copies only the data URI of the launching intent onto the target; returns without change
	 * when there is no launching intent or it has no data. MIME type and action are only logged.
	 */
	private void setDefaultIntent(final Intent intent) {

		Uri uri;
		String mimeType;

		Intent defaultIntent = getIntent();
		if (defaultIntent == null) return;
		if (defaultIntent.getData() == null) return;
		uri = defaultIntent.getData();
		mimeType = defaultIntent.getType();

		intent.setData(uri);
		Log.v(FAParam.TAG,"Uri :"+uri+" ,mimeType:"+mimeType+" ,action:"+defaultIntent.getAction());
		
	}
	
	  /**
	   * Shows the loaded ad in a full-screen dialog; needs loadButtonNativeAd to have completed
	   * first.
	   */
	  private void showButtonNativeAd() {
	        final Dialog menuDialog = new Dialog(this);

	        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        menuDialog.setContentView(R.layout.native_button);
	        // Full screen and not cancellable, so only the close button leaves the dialog.
	        menuDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	        menuDialog.setCancelable(false);
	        menuDialog.setCanceledOnTouchOutside(false);

	        menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	                if (isFinishing())
	                    return;
	            }
	        });

	        FrameLayout avLay = menuDialog.findViewById(R.id.adLayout);
	        // If the tap comes before the load callback has set buttonAd and buttonAdView, both
	        // are still null and the user is sent to InterstitialsAdStart instead.
	        if ( (avLay == null) || (buttonAd == null) || (buttonAdView == null) ) {
       	        Intent intent = new Intent(MainActivity.this, InterstitialsAdStart.class);
     	  	     	startActivity(intent);
        		finish();        	
        		return;
	        }

        	final Button closeBtn = menuDialog.findViewById(R.id.closeBtn);
        	if (closeBtn != null) {
        		// INVISIBLE keeps the button's space, so the layout does not shift when it
        		// appears.
        		closeBtn.setVisibility(View.INVISIBLE);
        		closeBtn.setOnClickListener(new View.OnClickListener() {
        		    @Override
        		    public void onClick(View v) {
       		 			// Unlike the permission-granted path, this intent carries no data URI from
       		 			// the launching intent.
       		 			menuDialog.dismiss();
	           			Intent intent = new Intent(MainActivity.this, MainFragmentActivity.class);
	           			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	           			startActivity(intent);
	           			finish();
        		    }
        		});
         	}
	        
         	// A view can have only one parent, and addView throws IllegalStateException otherwise,
         	// so the ad view is detached from an earlier dialog, e.g. on a second tap.
         	if (buttonAdView.getParent() != null) {
         		((ViewGroup) buttonAdView.getParent()).removeView(buttonAdView);
	        }

	        if (avLay.getChildCount() > 0) avLay.removeAllViews();
	        avLay.addView(buttonAdView);

        	new Thread(new Runnable() {
        	    @Override
        	    public void run() {
        	        try {
        	            // The close button appears 2000 ms after the dialog is built.
        	            Thread.sleep( 2000 );
        	            runOnUiThread(new Runnable() {
        	                @Override
        	                public void run() {
        	                	if (closeBtn != null) closeBtn.setVisibility(View.VISIBLE);
        	                }
        	            });
        	        } catch (Exception e) {
       		        }
        	    }
       	}).start();

	        menuDialog.show();

	   }

	   /**
	    * Releases any previous ad and view before requesting a new one, so each resume without
	    * permission begins a fresh load.
	    */
	   private void loadButtonNativeAd() {

			// Stays RUNNING until the load callback sets SUCCESS or the listener sets FAIL.
			buttonAdStatus = FAParam.STATUS_RUNNING;

	        if (buttonAd != null) {
	            buttonAd.destroy();
	            buttonAd = null;
	        }
	        if (buttonAdView != null) {
	        	buttonAdView.destroy();
	        	buttonAdView = null;
	        }

	        try {
	 	        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

		        builder.forUnifiedNativeAd(
		                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
		                    @Override
		                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedAd) {
		                    	// The callback can arrive after the activity is destroyed; the ad
		                    	// is then released and no views are inflated.
		                    	if (isDestroyed()) {
		                    		unifiedAd.destroy();
		                    		return;
		                    	}
		    	        		buttonAd = unifiedAd;
			    	           	LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    	           	// Inflated without a parent; showButtonNativeAd attaches it to the
			    	           	// dialog later.
			    	           	buttonAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_button_content, null);
			    	           	initialButtonNativeAdView(buttonAd, buttonAdView);

			    	           	buttonAdStatus = FAParam.STATUS_SUCCESS;
		                    }
		                });
		        // A failed load only logs the error code and marks the status FAIL; the dialog
		        // then falls back to InterstitialsAdStart because buttonAd stays null.
		        AdLoader adLoader = builder.withAdListener(new AdListener() {
		                         @Override
		                        public void onAdFailedToLoad(int errorCode) {
		  	                         Log.v(FAParam.TAG,"StartAd Fail:"+errorCode);
		  				    	     buttonAdStatus = FAParam.STATUS_FAIL;
		                        }

	                        @Override
	                        public void onAdClosed() {
	                        }
	                        
	                        @Override
	                        public void onAdLoaded() {
	                        }
		                    })
		                .build();

		        adLoader.loadAd(new AdRequest.Builder().build());
	        }
	        catch(Exception e) {
	        }
	    }

	    /**
	     * Binds the ad's assets to the inflated layout; each step has its own catch, so a missing
	     * or wrongly typed view skips only its asset.
	     */
	    private void initialButtonNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
	        if ((nativeAd == null) || (adView == null)) return;

	        try {
		        // Register the asset views; their content is populated once
		        // adView.setNativeAd() is called.
	        	adView.setHeadlineView(		adView.findViewById(R.id.appinstall_headline));
	        	adView.setBodyView(			adView.findViewById(R.id.appinstall_body));
	        	adView.setCallToActionView(	adView.findViewById(R.id.appinstall_call_to_action));
	        	adView.setIconView(			adView.findViewById(R.id.appinstall_app_icon));
	        	adView.setPriceView(			adView.findViewById(R.id.appinstall_price));
	        	adView.setStarRatingView(	adView.findViewById(R.id.appinstall_stars));
	        	adView.setStoreView(			adView.findViewById(R.id.appinstall_store));
	        	adView.setMediaView(			adView.findViewById(R.id.ad_media));
	        } catch(Exception e) {
	        }

	        // A missing view gives a NullPointerException and a different view type gives a
	        // ClassCastException, both caught here.
	        try {
	        	((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
	        }catch(Exception em) { }
	        try {
	 	       	((TextView) adView.getBodyView()).setText(nativeAd.getBody());
	        } catch(Exception em) { }
	        try {
		       	((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
	        }catch(Exception em) { }

 	        try {
		        // These assets may be missing, so check before displaying them.
	 	        if (nativeAd.getIcon() == null) {
	 	        	// GONE removes the icon's space, while price, store and rating below use
	 	        	// INVISIBLE and keep theirs.
	 	        	adView.getIconView().setVisibility(View.GONE);
	 	        } else {
	 	            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
	 	        	adView.getIconView().setVisibility(View.VISIBLE);
	 	        }
	        }catch(Exception em) { }

	        // Price, store and rating share one try, so an exception on price also skips store and
	        // rating.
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
	        }catch(Exception em) { }

	        try {
		        // Assign native ad object to the native view.
		        adView.setNativeAd(nativeAd);
	         }	        catch(Exception em) { }

	     }
	    
	   /**
	    * Stores NOADSTIMESTAMP as now plus 604,800,000 ms (7 × 24 × 60 × 60 × 1000, within int
	    * range before being added to the long), rewrites NODIALOGTIMESTAMP with its current value
	    * (default 0), then shows the ad dialog.
	    */
	   OnClickListener btnStartClickListener = new OnClickListener() {
	       	@Override
	 		public void onClick(View v) {
		       	SharedPreferences sp = getSharedPreferences("BANNERFREEDATA",MODE_PRIVATE);
				sp.getLong("NOADSTIMESTAMP", 0);
				long noDialogTimer = sp.getLong("NODIALOGTIMESTAMP", 0);

				// one week from now
				long noAdsTimestamp = System.currentTimeMillis() + 1000*60*60*24*7;
       			sp.edit().putLong("NOADSTIMESTAMP", noAdsTimestamp)
						.putLong("NODIALOGTIMESTAMP", noDialogTimer)
						.commit();

 		       	showButtonNativeAd();
	 		}
	   };
	   
		  public void saveAppData() {
			   	// commit() writes synchronously, so the new count is on disk before onResume moves
			   	// on.
			   	getSharedPreferences("RATINGDATA",MODE_PRIVATE).edit()
		   	   .putInt("APPCOUNT", appCount)
		   	   .putBoolean("RATEFLAG", rateFlag)
		   	   .putBoolean("SHOWFLAG", showFlag)
		   	   .commit();
		   }
		   public void restoreAppData() {
			   	// Defaults of 0 and false apply on first run.
			   	SharedPreferences sp = getSharedPreferences("RATINGDATA",MODE_PRIVATE);
			   	appCount = sp.getInt("APPCOUNT", 0);
		   		rateFlag = sp.getBoolean("RATEFLAG", false);
		   		showFlag = sp.getBoolean("SHOWFLAG", false);
			}
		  
		  private void resetPlaylistTimerData() {
		  		// Resets the stored sleep time on every creation of this activity.
		  		SharedPreferences sp = getSharedPreferences("TIMERDATA",MODE_PRIVATE);
				// TIME_NON ("Non") is stored as the sleep minutes value.
				sp.edit()
				.putString("SLEEPTIME_MIN", SleepTimeFragment.TIME_NON)
				.commit();
		  }
		  
}
