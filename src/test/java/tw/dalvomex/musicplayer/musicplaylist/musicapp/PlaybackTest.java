/*
 * Drives playback through the UI of an app with three songs of 9, 10 and 11 s. State is read from
 * the service's MediaPlayerHolder through PlayerAdapter. Main-looper time is fake and moves only
 * through idleFor, so the shadow player's progress and completions follow it; each tap is followed
 * by 300 ms of it. Covers pause and resume, next and previous wrapping round, seeking, the three
 * repeat states, shuffle and the notification's actions.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.MusicService;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.PlaybackInfoListener;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.PlayerAdapter;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private MusicService service;
    private PlayerAdapter player;
    private MainFragmentActivity activity;

    @Before
    public void startApp() throws Exception {
        service = AppHost.start(true);
        AppHost.song("Alpha", 9000, "A", "X");
        AppHost.song("Bravo", 10000, "B", "Y");
        AppHost.song("Charlie", 11000, "C", "Z");
        activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // This is the holder the app uses, since AppHost routes the app's bindService to this same
        // service.
        player = service.getMediaPlayerHolder();
    }

    /** Titles of the song list, in the order shown (the Random card is shuffled). */
    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        for (View row : AppHost.rows(activity.findViewById(R.id.songs_rv))) {
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void tapSong(int index) {
        AppHost.rows(activity.findViewById(R.id.songs_rv)).get(index).performClick();
        idle(Duration.ofMillis(300));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle(Duration.ofMillis(300));
    }

    private void idle(Duration duration) {
        // Moves the main looper's fake clock forward by the duration and runs every task that
        // comes due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private String playing() {
        return player.getCurrentSong().getSongTitle();
    }

    @Test
    public void tapSongThenPauseResumeNextPreviousAndSeek() {
        // Captured before any tap, so the indices below refer to this shuffled order.
        List<String> titles = shown();
        tapSong(1);
        assertTrue(player.isPlaying());
        assertEquals(titles.get(1), playing());
        assertEquals(titles.get(1), ((TextView) activity.findViewById(R.id.playing_song)).getText().toString());

        tap(R.id.play_pause);
        assertEquals(PlaybackInfoListener.State.PAUSED, player.getState());
        assertFalse(player.isPlaying());
        tap(R.id.play_pause);
        assertEquals(PlaybackInfoListener.State.RESUMED, player.getState());
        assertTrue(player.isPlaying());

        tap(R.id.play_next);
        assertEquals(titles.get(2), playing());
        tap(R.id.play_next);
        // With three songs, next from index 2 goes round to index 0.
        assertEquals("next wraps round", titles.get(0), playing());
        tap(R.id.skip_prev);
        assertEquals("previous wraps round", titles.get(2), playing());

        SeekBar seekBar = activity.findViewById(R.id.seekTo);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // Progress is in milliseconds here: the user drags to 5 s, and the seek happens on stop
        // tracking.
        listener.onProgressChanged(seekBar, 5000, true);
        listener.onStopTrackingTouch(seekBar);
        idle(Duration.ofMillis(10));
        assertTrue(player.getPlayerPosition() >= 5000);
        tap(R.id.skip_prev);
        // Since the position is past 5 s, previous restarts the current song instead of going
        // back, so the position drops under 1 s.
        assertEquals("after a few seconds previous restarts the song", titles.get(2), playing());
        assertTrue(player.getPlayerPosition() < 1000);
    }

    @Test
    public void completionFollowsRepeatState() {
        List<String> titles = shown();
        // One tap turns the starting state into REPEAT_NON; further taps go to REPEAT_ONE, then
        // REPEAT_ALL.
        tap(R.id.repeatall);
        assertEquals(MusicPlayerParam.REPEAT_NON, player.getRepeatState());
        tapSong(0);
        // 12 s is longer than any song (the longest is 11 s), so the song completes within the
        // wait.
        idle(Duration.ofSeconds(12));
        assertEquals("no repeat goes on to the next song", titles.get(1), playing());

        tapSong(2);
        idle(Duration.ofSeconds(12));
        // With no repeat, the last song stays current and the state stays COMPLETED.
        assertEquals("no repeat stops after the last song", titles.get(2), playing());
        assertFalse(player.isPlaying());
        assertEquals(PlaybackInfoListener.State.COMPLETED, player.getState());

        tap(R.id.repeatall);
        assertEquals(MusicPlayerParam.REPEAT_ONE, player.getRepeatState());
        tapSong(2);
        idle(Duration.ofSeconds(12));
        assertEquals(titles.get(2), playing());
        assertTrue(player.isPlaying());

        tap(R.id.repeatall);
        assertEquals(MusicPlayerParam.REPEAT_ALL, player.getRepeatState());
        // The repeat state is also stored under LASTSONGDATA, for the next start.
        assertEquals(MusicPlayerParam.REPEAT_ALL, activity.getSharedPreferences("LASTSONGDATA", 0).getInt("LASTREPEATSTATE", -1));
        tapSong(2);
        idle(Duration.ofSeconds(12));
        assertEquals("repeat all wraps round", titles.get(0), playing());
    }

    @Test
    public void shufflePlaysTheFirstSongOfTheShuffledList() {
        tap(R.id.shuffle);
        assertTrue(player.isPlaying());
        assertEquals(shown().get(0), playing());
    }

    @Test
    public void notificationCarriesSongAndItsActionsWork() throws Exception {
        List<String> titles = shown();
        tapSong(0);
        // Playing a song puts the service in the foreground with the notification built by
        // MusicNotificationManager.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(titles.get(0), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification.actions.length);

        // The actions keep the order in which they were added: 0 previous, 1 play-pause, 2 next.
        notification.actions[2].actionIntent.send();
        idle(Duration.ofMillis(300));
        assertEquals(titles.get(1), playing());
        notification.actions[1].actionIntent.send();
        idle(Duration.ofMillis(300));
        assertFalse(player.isPlaying());
        // The song was paused near its start, so previous goes back to the first song instead of
        // restarting the current one.
        notification.actions[0].actionIntent.send();
        idle(Duration.ofMillis(300));
        assertEquals(titles.get(0), playing());
    }
}
