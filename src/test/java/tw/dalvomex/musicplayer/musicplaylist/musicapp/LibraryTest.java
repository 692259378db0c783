/*
 * Library tests on three media-store songs: Alpha (185 s), Bravo (10 s) and the 3-second Jingle.
 * One test checks the playlist cards, the restored custom playlist, a formatted duration and the
 * card stroke colors. It also checks that a refresh leaves no file descriptor open. The other
 * switches between the folder, artist and album tabs and checks that the chosen tab survives a
 * relaunch.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private File alpha, bravo;

    @Before
    public void library() throws Exception {
        AppHost.start(true);
        // The folder in each title puts the files into rock and jazz subfolders, which the folder
        // tab later lists.
        alpha = AppHost.song("rock/Alpha", 185000, "Ann", "First");
        bravo = AppHost.song("jazz/Bravo", 10000, "Ben", "Second");
        // Jingle is the short song that the library leaves out, so Random counts only 2.
        AppHost.song("jazz/Jingle", 3000, "Ben", "Second");
    }

    private static List<String> texts(MainFragmentActivity activity, int list, int text) {
        List<String> texts = new ArrayList<>();
        for (View row : AppHost.rows(activity.findViewById(list))) {
            texts.add(((TextView) row.findViewById(text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void libraryDropsShortSongsAndRestoresCustomPlaylists() throws Exception {
        // The saved playlist has a missing path between two real ones; the app keeps the other two
        // in their saved order, Bravo then Alpha.
        AppHost.savePlaylist(bravo.getAbsolutePath(), "/gone/Missing.wav", alpha.getAbsolutePath());

        MainFragmentActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));

        // The cards are Random, then Add, then the custom playlists; their counts are 2, 0 and 2.
        assertEquals(List.of("Random", "Add", "Mine"), texts(activity, R.id.recyleViewPlaylist, R.id.title));
        assertEquals(List.of("2", "0", "2"), texts(activity, R.id.recyleViewPlaylist, R.id.count));
        Playlist mine = ((FAApplication) activity.getApplication()).getMusicPlayerParam().getPlaylistList().get(2);
        assertEquals("Bravo", mine.getSongs().get(0).getSongTitle());
        assertEquals("Alpha", mine.getSongs().get(1).getSongTitle());
        // 185000 ms is 185 s, which is shown as 3 minutes 5 seconds.
        assertTrue(texts(activity, R.id.songs_rv, R.id.duration).contains("3:05"));
        List<View> cards = AppHost.rows(activity.findViewById(R.id.recyleViewPlaylist));
        // The selected first card has a dark_gray stroke, and an unselected card has a transparent
        // one.
        assertEquals(ContextCompat.getColor(activity, R.color.dark_gray), ((MaterialCardView) cards.get(0)).getStrokeColor());
        assertEquals(Color.TRANSPARENT, ((MaterialCardView) cards.get(1)).getStrokeColor());

        // The short song is read again from its file on each refresh; its descriptor is closed.
        int open = new File("/proc/self/fd").list().length;
        ((FAApplication) activity.getApplication()).getMusicPlayerParam().refreshMusicListElseDefinePlaylist(activity);
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void groupTabsSwitchListsAndTheChoiceIsRestored() throws Exception {
        // A null album is shown with the text_unknow string, read below for comparison.
        AppHost.song("pop/Charlie", 6000, "Ben", null);
        AppHost.song("pop/Delta", 6000, "Ben", null);
        String unknown = RuntimeEnvironment.getApplication().getString(R.string.text_unknow);
        MainFragmentActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.imageGroupFolders).performClick();
        // The folder tab lists the subfolder names: jazz, pop, rock.
        assertEquals(List.of("jazz", "pop", "rock"), texts(activity, R.id.recyleViewPlaylist, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lineGroupFolders).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lineGroupPlaylists).getVisibility());
        activity.findViewById(R.id.imageGroupArtists).performClick();
        assertEquals(List.of("Ben", "Ann"), texts(activity, R.id.recyleViewPlaylist, R.id.title));
        activity.findViewById(R.id.imageGroupAlbums).performClick();
        // The album tab is chosen last. Its first card, Second, shows only Bravo, because Jingle
        // is too short to be listed.
        assertEquals(List.of("Second", unknown, "First"), texts(activity, R.id.recyleViewPlaylist, R.id.title));
        assertEquals(List.of("Bravo"), texts(activity, R.id.songs_rv, R.id.title));

        // A second launch in the same process must come back on the album tab, with its underline
        // visible.
        MainFragmentActivity again = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Second", unknown, "First"), texts(again, R.id.recyleViewPlaylist, R.id.title));
        assertEquals(View.VISIBLE, again.findViewById(R.id.lineGroupAlbums).getVisibility());
    }
}
