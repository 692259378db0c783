/*
 * Edits custom playlists through the UI. The library has Alpha, Bravo and Charlie, all saved as
 * the playlist "Mine", so card 1 is Add and card 2 is Mine. The tests cover creating a playlist
 * from picked songs and refusing an empty name. They then edit Mine through a long press: drag to
 * reorder, remove a song, rename, close and delete. The last test drags on the main screen and
 * checks that the new order is saved. Each helper drains the main looper first, so fragment
 * transactions and adapter updates have run before views are read.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.PlaylistUpdateFragment;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.SongPlaylistFragment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistEditTest {
    private File alpha, bravo, charlie;
    private MainFragmentActivity activity;

    @Before
    public void library() throws Exception {
        AppHost.start(true);
        alpha = AppHost.song("Alpha", 9000, "A", "X");
        bravo = AppHost.song("Bravo", 10000, "B", "Y");
        charlie = AppHost.song("Charlie", 11000, "C", "Z");
        AppHost.savePlaylist(alpha.getAbsolutePath(), bravo.getAbsolutePath(), charlie.getAbsolutePath());
        activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));
    }

    private List<View> rows(int list) {
        shadowOf(Looper.getMainLooper()).idle();
        return AppHost.rows(activity.findViewById(list));
    }

    private List<String> titles(int list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Every screen fragment shares TAG_FRAGMENT, so this returns whichever fragment is
        // current.
        return activity.getSupportFragmentManager().findFragmentByTag(FAParam.TAG_FRAGMENT);
    }

    /** Drags row from onto row to through the ItemTouchHelper attached to the list. */
    private void drag(int list, int from, int to) {
        RecyclerView recyclerView = activity.findViewById(list);
        // Laying the list out first creates the view holders that findViewHolderForAdapterPosition
        // returns.
        rows(list);
        // Expects the ItemTouchHelper to be the list's first item decoration.
        ItemTouchHelper helper = (ItemTouchHelper) recyclerView.getItemDecorationAt(0);
        // The callback sits in a private field of ItemTouchHelper, so it is read by reflection.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        // Non-zero movement flags mean the row allows dragging, which a real drag would need.
        assertTrue(callback.getMovementFlags(recyclerView, recyclerView.findViewHolderForAdapterPosition(from)) != 0);
        // Calls onMove directly instead of sending touch events; the app's callback does the
        // reorder.
        callback.onMove(recyclerView, recyclerView.findViewHolderForAdapterPosition(from), recyclerView.findViewHolderForAdapterPosition(to));
    }

    @Test
    public void addCardCreatesPlaylistFromPickedSongsAndRefusesEmptyName() throws Exception {
        rows(R.id.recyleViewPlaylist).get(1).performClick();
        assertTrue(shown() instanceof PlaylistUpdateFragment);

        EditText name = activity.findViewById(R.id.editPlaylistName);
        // An empty name must bring up the alert with the name prompt and keep the edit screen
        // open.
        name.setText("");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.msg_playlist_playlist_name_input),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shown() instanceof PlaylistUpdateFragment);

        activity.findViewById(R.id.imageAdd).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SearchView) picker.findViewById(R.id.textSearch)).setQuery("char", false);
        List<View> picked = AppHost.rows(picker.findViewById(R.id.playlistSongs));
        assertEquals(1, picked.size());
        ((CheckBox) picked.get(0).findViewById(R.id.checkBoxSelected)).setChecked(true);
        picker.findViewById(R.id.imageViewSave).performClick();
        assertFalse(picker.isShowing());
        assertEquals(List.of("Charlie"), titles(R.id.rvSongList));

        name.setText("Road");
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(shown() instanceof SongPlaylistFragment);
        // The new playlist is saved after Mine, at index 1.
        JSONObject road = AppHost.savedPlaylists().getJSONObject(1);
        assertEquals("Road", road.getString("NAME"));
        assertEquals(charlie.getAbsolutePath(), road.getJSONArray("SONGS").getString(0));
    }

    @Test
    public void longPressedPlaylistIsRenamedReorderedTrimmedAndDeleted() throws Exception {
        rows(R.id.recyleViewPlaylist).get(2).performLongClick();
        assertTrue(shown() instanceof PlaylistUpdateFragment);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(R.id.rvSongList));

        // Dragging row 0 onto row 1 swaps Alpha and Bravo.
        drag(R.id.rvSongList, 0, 1);
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), titles(R.id.rvSongList));
        rows(R.id.rvSongList).get(2).performLongClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog, the negative button confirms the removal, as the next assertion shows.
        remove.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("Bravo", "Alpha"), titles(R.id.rvSongList));

        ((EditText) activity.findViewById(R.id.editPlaylistName)).setText("Renamed");
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(shown() instanceof SongPlaylistFragment);
        // Mine is saved under its new name, with Bravo first and only 2 songs.
        JSONObject kept = AppHost.savedPlaylists().getJSONObject(0);
        assertEquals("Renamed", kept.getString("NAME"));
        assertEquals(bravo.getAbsolutePath(), kept.getJSONArray("SONGS").getString(0));
        assertEquals(2, kept.getJSONArray("SONGS").length());

        rows(R.id.recyleViewPlaylist).get(2).performLongClick();
        shown();
        // Closing without changes keeps the one saved playlist.
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(shown() instanceof SongPlaylistFragment);
        assertEquals(1, AppHost.savedPlaylists().length());

        rows(R.id.recyleViewPlaylist).get(2).performLongClick();
        shown();
        activity.findViewById(R.id.btnDelete).performClick();
        // The negative button confirms the deletion here too, leaving no saved playlists.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shown() instanceof SongPlaylistFragment);
        assertEquals(0, AppHost.savedPlaylists().length());
    }

    @Test
    public void dragOnTheMainScreenReordersTheSelectedCustomPlaylist() throws Exception {
        // A plain click selects Mine and shows its songs on the main screen, where they can be
        // dragged.
        rows(R.id.recyleViewPlaylist).get(2).performClick();
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(R.id.songs_rv));

        // Moving Charlie from position 2 to 1 is written straight to the saved playlist, without a
        // save button.
        drag(R.id.songs_rv, 2, 1);

        assertEquals(charlie.getAbsolutePath(), AppHost.savedPlaylists().getJSONObject(0).getJSONArray("SONGS").getString(1));
        assertEquals(bravo.getAbsolutePath(), AppHost.savedPlaylists().getJSONObject(0).getJSONArray("SONGS").getString(2));
    }
}
