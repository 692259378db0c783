/*
 * Lets the user pick a sleep timer in minutes from a spinner. It binds to MusicService to reach
 * its player and restores the last choice from shared preferences. The spinner's listener is not
 * attached in onCreateView: onResume starts a SleepTimeSpinnerRunnable that attaches a
 * SleepTimeSpinnerItemSelectedListener about 200 ms later. That listener saves the choice, applies
 * it to the player and shows a finish dialog. activity, xView, SLEEP_TIME_LIST, mPlayerAdapter and
 * showMessageFinish are package-visible so those two helper classes can use them.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAParam;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.MainFragmentActivity;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.MusicService;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.PlayerAdapter;

public class SleepTimeFragment extends Fragment {
    protected AppCompatActivity activity;
    /**
     * Reset in onCreate and set on the first onCreateView, so the service bind and spinner setup
     * run once per instance.
     */
    private boolean firstRunFlag; // worker flag
    View xView;

    private MusicService mMusicService;
    /**
     * Player taken from the bound service. It is read by the selection listener, which applies the
     * timer only when this is non-null.
     */
    PlayerAdapter mPlayerAdapter;

    /**
     * Spinner entries. Index 0 is TIME_NON, meaning no timer; the rest are minute counts that the
     * listener parses as numbers.
     */
    final String[] SLEEP_TIME_LIST = { TIME_NON, "5", "10",
            "15", "20", "25",
            "30", "35", "40",
            "45", "50", "55",
            "60", "75", "90",
    };
    /**
     * This static constant is set before any instance exists, so using it in the instance array
     * above is valid despite the order of declaration.
     */
    public final static String TIME_NON = "Non";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }

        if (activity == null && this.getActivity() instanceof AppCompatActivity) {
            activity = (AppCompatActivity) this.getActivity();
        }
        if (activity != null && activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).disableMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.firstRunFlag = false; // flag 初始狀態
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        xView = inflater.inflate(R.layout.sleep_time_fragment, container, false);

        if (!firstRunFlag) {
            firstRunFlag = true;

            // connect MusicService
            Intent intent = new Intent(activity, MusicService.class);
            // Binds with flags 0, without BIND_AUTO_CREATE, so the service is not created by this
            // call; mConnection fires only once the service is running.
            activity.bindService(intent, mConnection, 0 );

            // The choice is stored as the spinner's string under SLEEPTIME_MIN, defaulting to
            // TIME_NON when nothing has been saved.
            SharedPreferences timerPref = activity.getSharedPreferences("TIMERDATA", Context.MODE_PRIVATE);
            String strTimer = timerPref.getString("SLEEPTIME_MIN", TIME_NON);
            Log.v(FAParam.TAG,"get Sleep time:" + strTimer);


            /* Sleep time in minutes */
            Spinner spinnerList = xView.findViewById(R.id.spinnnerTimeMin);
            ArrayAdapter<CharSequence> adapterStr = new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_spinner_item, SLEEP_TIME_LIST);
            adapterStr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerList.setAdapter(adapterStr);

            // Selects the entry equal to the saved string, e.g. "15" selects position 3. An
            // unknown value leaves the spinner at position 0.
            for (int pos =0 ; pos < SLEEP_TIME_LIST.length ; pos++) {
                String item = SLEEP_TIME_LIST[pos];
                if (item == null ) continue;
                if ( item.equals(strTimer)) {
                    spinnerList.setSelection(pos);
                    break;
                }
            }
        }
        return xView;
    }

    @Override
    public void onResume() {
        // Starts a background thread that waits and then attaches the spinner listener, so the
        // setSelection made in onCreateView is intended not to count as a user choice.
        super.onResume();

        // delay 處理 spinner
        Thread timeThread = new Thread(new SleepTimeSpinnerRunnable(this));
        timeThread.start();
    }

    @Override
    public void onDestroy() {
        // Unbinds the connection made in the first onCreateView; this pairs with that single bind.
        super.onDestroy();
        // disconnect MusicService
        activity.unbindService(mConnection);

        Log.v(FAParam.TAG, "SongFolderFragment onDestroy");
    }


    /*
     *  private service connection
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        // Receives the local binder and takes the service instance and its player, which makes
        // timer changes reach playback.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mMusicService = ((MusicService.LocalBinder) iBinder).getInstance();
            mPlayerAdapter = mMusicService.getMediaPlayerHolder();
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the service reference is cleared; mPlayerAdapter keeps its last value.
            mMusicService = null;
        }
    };

    /* Messsages */
    final void showMessageFinish( String msg) {
        // Confirmation after a timer change: "close" stays on this screen, and "previous" swaps in
        // the playlist screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage( msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        //設定正面按鈕
        builder.setPositiveButton(R.string.btn_close, (dialog,which)->{
            dialog.dismiss();
        } );
        //設定負面按鈕
        builder.setNegativeButton(R.string.btn_previous, (dialog,which)->{
            dialog.dismiss();
            final SongPlaylistFragment newFragment = new SongPlaylistFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, newFragment,FAParam.TAG_FRAGMENT);
            // Commit the transaction
            transaction.commitAllowingStateLoss();
        });

        // Skips the dialog while the activity is finishing; the button styling below needs a shown
        // dialog.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        Button mCancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        mCancelButton.setTextColor(Color.BLACK);
        mCancelButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
        Button mPostiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        mPostiveButton.setTextColor(Color.BLACK);
        mPostiveButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.setMargins(28,0,0,0);
        mPostiveButton.setLayoutParams(positiveButtonLL);
    }


}
