package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        alpha = AppHost.song("rock/Alpha", 185000, "Ann", "First");
        bravo = AppHost.song("jazz/Bravo", 10000, "Ben", "Second");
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
        AppHost.savePlaylist(bravo.getAbsolutePath(), "/gone/Missing.wav", alpha.getAbsolutePath());

        MainFragmentActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));

        assertEquals(List.of("Random", "Add", "Mine"), texts(activity, R.id.recyleViewPlaylist, R.id.title));
        assertEquals(List.of("2", "0", "2"), texts(activity, R.id.recyleViewPlaylist, R.id.count));
        Playlist mine = ((FAApplication) activity.getApplication()).getMusicPlayerParam().getPlaylistList().get(2);
        assertEquals("Bravo", mine.getSongs().get(0).getSongTitle());
        assertEquals("Alpha", mine.getSongs().get(1).getSongTitle());
        assertTrue(texts(activity, R.id.songs_rv, R.id.duration).contains("3:05"));
    }

    @Test
    public void groupTabsSwitchListsAndTheChoiceIsRestored() {
        MainFragmentActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.imageGroupFolders).performClick();
        assertEquals(List.of("jazz", "rock"), texts(activity, R.id.recyleViewPlaylist, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lineGroupFolders).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lineGroupPlaylists).getVisibility());
        activity.findViewById(R.id.imageGroupArtists).performClick();
        assertEquals(List.of("Ben", "Ann"), texts(activity, R.id.recyleViewPlaylist, R.id.title));
        activity.findViewById(R.id.imageGroupAlbums).performClick();
        assertEquals(List.of("Second", "First"), texts(activity, R.id.recyleViewPlaylist, R.id.title));
        assertEquals(List.of("Bravo"), texts(activity, R.id.songs_rv, R.id.title));

        MainFragmentActivity again = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Second", "First"), texts(again, R.id.recyleViewPlaylist, R.id.title));
        assertEquals(View.VISIBLE, again.findViewById(R.id.lineGroupAlbums).getVisibility());
    }
}
