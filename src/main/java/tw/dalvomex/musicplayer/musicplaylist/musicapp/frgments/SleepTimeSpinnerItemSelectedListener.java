/*
 * Runs when the user picks a sleep time. It stores the chosen string in the TIMERDATA preferences,
 * then turns it into an absolute end time in milliseconds. That time is passed to the player when
 * one is bound and playing a song, and a finish dialog is shown either way.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;

class SleepTimeSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SleepTimeSpinnerRunnable runnable;

    SleepTimeSpinnerItemSelectedListener(SleepTimeSpinnerRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
        SharedPreferences pTime = runnable.fragment.activity.getSharedPreferences("TIMERDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pTime.edit();
        // commit() writes synchronously, so the choice is on disk before the dialog appears.
        prefEditor.putString("SLEEPTIME_MIN", runnable.fragment.SLEEP_TIME_LIST[index]).commit();
        // 設定 TimeOut
        long sleepTime = 0;
        if( runnable.fragment.SLEEP_TIME_LIST[index] != null ) {
            try {
                // Minutes become an absolute deadline: "15" gives the current time plus 15 ×
                // 60,000 = 900,000 ms.
                sleepTime = System.currentTimeMillis() + Long.parseLong(runnable.fragment.SLEEP_TIME_LIST[index])* (1000L * 60L); // to milliseconds
            }catch (Exception e) {}
        }

        // 設定播放器
        if (runnable.fragment.mPlayerAdapter != null && runnable.fragment.mPlayerAdapter.getCurrentSong() != null ) {
            // Applied only when a player is bound and has a current song; otherwise only the
            // preference is stored.
            runnable.fragment.mPlayerAdapter.setSleepTime( sleepTime);

        }
        runnable.fragment.showMessageFinish(runnable.fragment.activity.getString(R.string.msg_sleep_time_save_finish));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
