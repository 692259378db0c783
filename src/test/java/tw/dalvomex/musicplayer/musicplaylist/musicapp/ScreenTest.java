/*
 * Robolectric tests drive the main activity's toolbar actions against a started MusicService:
 * search filtering, the sleep timer, theme switching, the equalizer panel and playing a file that
 * another app opens. Before each test, startApp adds two songs, launches the activity and only
 * then reads the service's player holder, so every assertion looks at the same player the screen
 * drives. The main looper is paused under Robolectric, so the tests call idle to run posted work
 * and move the fake clock forward. lastMessage reads the newest alert dialog, which is where the
 * app shows its status messages.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.SearchFragment;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.SleepTimeFragment;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.MusicService;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.PlaybackInfoListener;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.PlayerAdapter;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private MusicService service;
    private PlayerAdapter player;
    private MainFragmentActivity activity;

    @Before
    public void startApp() throws Exception {
        service = AppHost.start(true);
        // Ten minutes long for the player (the files are short), so no song ends before the sleep deadline.
        for (String title : new String[]{"Alpha", "Bravo"}) {
            File file = new File(System.getProperty("java.io.tmpdir"), "songs/" + title + ".wav");
            AppHost.addSong(AppHost.writeWav(file, 1000), 600000, title, "X");
        }
        activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        player = service.getMediaPlayerHolder();
    }

    private void idle(Duration duration) {
        // idleFor moves the paused main looper's clock forward by the duration and runs every task
        // due in that time, so the sleep test reaches a deadline minutes away without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private String lastMessage() {
        // Fails if no alert dialog has been shown yet, so call it only after an action that shows
        // one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void searchTextFiltersSongsByTitle() {
        SearchView search = AppHost.find(activity.getWindow().getDecorView(), SearchView.class);
        // Passing false only changes the text, without submitting; the filter follows the query
        // text, and the assertions show it ignores case, since "brav" keeps "Bravo" and drops
        // "Alpha".
        search.setQuery("brav", false);

        assertEquals(1, AppHost.rows(activity.findViewById(R.id.songs_rv)).size());
        assertEquals("Bravo", ((TextView) AppHost.rows(activity.findViewById(R.id.songs_rv)).get(0)
                .findViewById(R.id.title)).getText().toString());
        assertEquals("brav", activity.getSearchViewText());

        // A fragment that was never attached still keeps and returns the filter string it is
        // given.
        SearchFragment bare = new SearchFragment();
        bare.setFilterString("brav");
        assertEquals("brav", bare.getFilterString());
    }

    @Test
    public void sleepTimerIsSavedAndPausesPlaybackAtTheDeadline() throws Exception {
        // Clicking the first row starts playback, and 300 ms of idling lets it begin before the
        // timer is set.
        AppHost.rows(activity.findViewById(R.id.songs_rv)).get(0).performClick();
        idle(Duration.ofMillis(300));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sleep));
        idle(Duration.ofMillis(10));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(FAParam.TAG_FRAGMENT) instanceof SleepTimeFragment);

        Spinner minutes = activity.findViewById(R.id.spinnnerTimeMin);
        // Index 1 is the entry that the check below expects to be saved as "5" minutes.
        minutes.setSelection(1);
        Thread.sleep(400);
        idle(Duration.ofMillis(10));
        // Calls the listener directly with the same position 1 chosen above, which saves the
        // preference and shows the confirmation dialog checked next.
        minutes.getOnItemSelectedListener().onItemSelected(minutes, null, 1, 1);
        assertEquals("5", activity.getSharedPreferences("TIMERDATA", 0).getString("SLEEPTIME_MIN", ""));
        assertEquals(activity.getString(R.string.msg_sleep_time_save_finish), lastMessage());

        // With five minutes set, playback is still running after four minutes and paused after
        // six, so the deadline falls in between and the ten-minute song cannot end first.
        idle(Duration.ofMinutes(4));
        assertTrue(player.isPlaying());
        idle(Duration.ofMinutes(2));
        assertFalse(player.isPlaying());
        // The state is PAUSED, not stopped, so the sleep timer pauses the player.
        assertEquals(PlaybackInfoListener.State.PAUSED, player.getState());
    }

    @Test
    public void themeSwitchIsSavedAndShownByTheNextSongList() {
        // The theme item switches the body background to the inverted colour at once.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_theme));
        int inverted = ContextCompat.getColor(activity, R.color.background_body_invert);
        assertEquals(inverted, ((ColorDrawable) activity.findViewById(R.id.context_view).getBackground()).getColor());

        // A freshly built song list must read the saved theme, not just inherit the colour the
        // previous view had.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,
                new tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.SongPlaylistFragment(), FAParam.TAG_FRAGMENT).commitNow();
        assertEquals(inverted, ((ColorDrawable) activity.findViewById(R.id.context_view).getBackground()).getColor());
    }

    @Test
    public void equalizerOpensTheSystemPanelForThePlayersSessionOrSaysThereIsNone() {
        // Nothing is registered for the effects panel intent yet, so the app shows msg_no_eq
        // instead of starting an activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_equalizer));
        assertEquals(activity.getString(R.string.msg_no_eq), lastMessage());

        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new ActivityInfo();
        panel.activityInfo.packageName = "audio.effects";
        panel.activityInfo.name = "audio.effects.Panel";
        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Once a resolver is registered, the same menu item starts the panel instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(effects, panel);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_equalizer));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, started.getAction());
        // The -1 default makes a missing session extra fail the comparison with the player's real
        // session id.
        assertEquals(player.getMediaPlayer().getAudioSessionId(), started.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void audioFileOpenedFromAnotherAppPlays() {
        // The song is named by a content Uri, not a file path; the assertions show the player
        // keeps that Uri string as the song path and the screen shows its last segment, "2", as
        // the title.
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "2");
        AppHost.playerKnows(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), 10000);

        MainFragmentActivity opened = AppHost.launch(new Intent(Intent.ACTION_VIEW, uri));
        idle(Duration.ofMillis(300));

        assertTrue(player.isPlaying());
        assertEquals(uri.toString(), player.getCurrentSong().getSongPath());
        assertEquals("2", ((TextView) opened.findViewById(R.id.playing_song)).getText().toString());
    }
}
