/*
 * Attaches the spinner listener from a background thread and hops to the UI thread for the view
 * work.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments;

import android.widget.Spinner;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;

/* attaches the spinner listener after a short delay */
class SleepTimeSpinnerRunnable implements Runnable {
    final SleepTimeFragment fragment;

    SleepTimeSpinnerRunnable(SleepTimeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // Runs off the UI thread, so this 200 ms wait doesn't block the screen. If the sleep
            // is interrupted, the catch ends the run and no listener is attached.
            Thread.sleep( 200);

            fragment.activity.runOnUiThread(() -> {
                Spinner spinnerList = fragment.xView.findViewById(R.id.spinnnerTimeMin);
                // Passes this runnable so the listener can reach the fragment through its field.
                spinnerList.setOnItemSelectedListener(new SleepTimeSpinnerItemSelectedListener(this));

            });

        }catch(Exception e){

        }

    }
}
