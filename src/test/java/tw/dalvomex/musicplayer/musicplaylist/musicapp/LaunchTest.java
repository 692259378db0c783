/*
 * Robolectric tests of app start. With storage granted, launch reaches SongPlaylistFragment, lists
 * the one song and updates the launch data in shared preferences. Without it, MainActivity shows
 * its start button after a delay, which leads through InterstitialsAdStart to
 * MainFragmentActivity. A back press with no exit ad finishes the activity.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.SongPlaylistFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithStorageGrantedOpensSongListAndSavesLaunchData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the sleep time to "30" before launch, so the last assertion shows that launch
        // resets it to "Non".
        app.getSharedPreferences("TIMERDATA", 0).edit().putString("SLEEPTIME_MIN", "30").commit();
        AppHost.start(true);
        // One 9-second song, so the song list below has exactly one row.
        AppHost.song("First", 9000, "A", "X");

        MainFragmentActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));

        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(FAParam.TAG_FRAGMENT);
        assertTrue(shown instanceof SongPlaylistFragment);
        assertEquals(1, AppHost.rows(activity.findViewById(R.id.songs_rv)).size());
        // The first launch counts 1 under APPCOUNT.
        assertEquals(1, app.getSharedPreferences("RATINGDATA", 0).getInt("APPCOUNT", 0));
        assertEquals("Non", app.getSharedPreferences("TIMERDATA", 0).getString("SLEEPTIME_MIN", ""));
    }

    @Test
    public void launchWithoutStorageShowsStartButtonThenReachesMainScreenThroughInterstitial() throws Exception {
        AppHost.start(false);
        // Built directly rather than through AppHost.launch, because the intent it starts is
        // checked by hand below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View start = main.findViewById(R.id.btnStart);
        assertEquals(View.GONE, start.getVisibility());

        // Waits 1.3 s of real time and then runs the pending main-looper work; only after both is
        // the button expected to be visible.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InterstitialsAdStart.class.getName(), next.getComponent().getClassName());
        // The interstitial is set up from MainActivity's own intent. It starts
        // MainFragmentActivity and finishes itself.
        InterstitialsAdStart interstitial = Robolectric.buildActivity(InterstitialsAdStart.class, next).setup().get();
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(interstitial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(interstitial.isFinishing());
    }

    @Test
    public void leavingWithoutExitAdJustFinishes() throws Exception {
        AppHost.start(true);
        AppHost.song("First", 9000, "A", "X");
        MainFragmentActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }
}
