/*
 * Robolectric tests drive each item of a song row's pop-up menu: details, adding to a playlist,
 * sharing, ringtone, deletion and cutting. Before each test, library creates two songs, saves one
 * playlist holding Bravo and launches the activity. The helpers find a row by its title, open its
 * menu and pick an item by id, and they idle the paused main looper after each action so posted
 * work runs before the assertions. mediaRows reads the DATA paths straight from the media store,
 * sorted, so tests can check what the app wrote to it or removed from it.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.MusicCutterFragment;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.SongPlaylistFragment;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    /**
     * The song files created in library; tests compare their absolute paths with what the app
     * shows, saves and deletes.
     */
    private File alpha, bravo;
    private MainFragmentActivity activity;

    @Before
    public void library() throws Exception {
        AppHost.start(true);
        // The detail test shows that 9000 becomes the displayed duration "0:09".
        alpha = AppHost.song("Alpha", 9000, "Ann", "First");
        bravo = AppHost.song("Bravo", 10000, "Ben", "Second");
        // A saved playlist holding only Bravo; the add test expects it first in the saved JSON,
        // with Alpha appended after Bravo at index 1.
        AppHost.savePlaylist(bravo.getAbsolutePath());
        activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // The Random card shuffles: show the Mine card's order instead, then the library's.
        songRows();
    }

    private List<View> songRows() {
        // Idles first so pending list updates run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return AppHost.rows(activity.findViewById(R.id.songs_rv));
    }

    private View songRow(String title) {
        for (View row : songRows()) {
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) return row;
        }
        // Fails the test rather than returning null, so a missing title is reported by name.
        throw new AssertionError("no row " + title);
    }

    /** Opens the pop-up menu of a song and chooses an item from it. */
    private void choose(String title, int itemId) {
        songRow(title).findViewById(R.id.songOption).performClick();
        // The menu opens in a popup window whose ListView holds MenuItem entries; matching by item
        // id rather than position keeps this independent of menu order.
        ListView menu = AppHost.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) menu.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickAlertButton(int which) {
        // Clicks a button of the newest alert and idles so its handler's posted work finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets pending fragment transactions commit before the tag lookup.
        return activity.getSupportFragmentManager().findFragmentByTag(FAParam.TAG_FRAGMENT);
    }

    private List<String> mediaRows() {
        List<String> paths = new ArrayList<>();
        // Sorting by DATA gives a fixed order, so equality checks on the list are stable.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.AudioColumns.DATA}, null, null, MediaStore.Audio.AudioColumns.DATA)) {
            while (cursor.moveToNext()) paths.add(cursor.getString(0));
        }
        return paths;
    }

    @Test
    public void detailShowsTheSongsFields() {
        choose("Alpha", R.id.menu_detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Alpha", ((TextView) detail.findViewById(R.id.editSongTitle)).getText().toString());
        assertEquals("Ann", ((TextView) detail.findViewById(R.id.editSongArtist)).getText().toString());
        assertEquals("0:09", ((TextView) detail.findViewById(R.id.editSongDuration)).getText().toString());
        assertEquals(alpha.getAbsolutePath(), ((TextView) detail.findViewById(R.id.editSongPath)).getText().toString());
    }

    @Test
    public void songIsAddedToAnExistingOrANewPlaylist() throws Exception {
        choose("Alpha", R.id.menu_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving with no name typed shows the name prompt; clicking the existing playlist
        // afterwards adds Alpha to it.
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.msg_playlist_playlist_name_input),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        List<View> playlists = AppHost.rows(dialog.findViewById(R.id.playlistList));
        assertEquals("Mine", ((TextView) playlists.get(0)).getText().toString());
        playlists.get(0).performClick();

        choose("Alpha", R.id.menu_add);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editNewPlaylistName)).setText("Fresh");
        dialog.findViewById(R.id.btnSave).performClick();

        JSONArray saved = AppHost.savedPlaylists();
        assertEquals(alpha.getAbsolutePath(), saved.getJSONObject(0).getJSONArray("SONGS").getString(1));
        assertEquals("Fresh", saved.getJSONObject(1).getString("NAME"));
        assertEquals(alpha.getAbsolutePath(), saved.getJSONObject(1).getJSONArray("SONGS").getString(0));
    }

    @Test
    public void shareSendsTheSongsMediaUri() {
        choose("Alpha", R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The assertion expects media row id 1 for Alpha, the first song added, so the shared
        // stream is that row's Uri.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ringtoneAsksForWriteSettingsThenSetsTheSong() {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies writing settings, so choosing Ringtone first opens the
        // write-settings screen instead of setting anything.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose("Alpha", R.id.menu_ringtone);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With the mode now allowed, returning RESULT_OK brings up an alert whose negative button
        // sets Alpha as the default ringtone.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void deleteRemovesFileMediaRowAndEveryList() {
        choose("Bravo", R.id.menu_delete);
        // In this app the negative button is the one that confirms the deletion.
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);

        assertFalse(bravo.exists());
        // Bravo is gone from the file system, the media store and the song list, the playlist at
        // index 2 of the app's list ends up empty, and the screen shows one row.
        assertEquals(List.of(alpha.getAbsolutePath()), mediaRows());
        MusicPlayerParam param = ((FAApplication) activity.getApplication()).getMusicPlayerParam();
        assertEquals(1, param.getSongList().size());
        assertEquals(0, param.getPlaylistList().get(2).getSongs().size());
        assertEquals(1, songRows().size());
    }

    @Test
    public void cutWritesTheChosenPartAsANewSongAndRefusesAnEmptyRange() throws Exception {
        // The bytes are arbitrary; the extractor shadow hands them back as the track's samples, so
        // the cut file can be compared byte for byte.
        byte[] samples = "samples of the song".getBytes();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(alpha.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), samples);
        choose("Alpha", R.id.menu_cut);
        assertTrue(shown() instanceof MusicCutterFragment);
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());

        SeekBar start = activity.findViewById(R.id.seekBarStart);
        SeekBar end = activity.findViewById(R.id.seekBarEnd);
        // Start and end both at 4000 make an empty range, which shows msg_cut_range_error and
        // leaves the media store at two rows.
        start.setProgress(4000);
        end.setProgress(4000);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.msg_cut_range_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, mediaRows().size());

        start.setProgress(0);
        activity.findViewById(R.id.btnSave).performClick();
        // The output name joins the title, "cut", the start and the end: start 0 and end 4000 give
        // Alpha_cut_0_4000.m4a beside the source file.
        File cut = new File(alpha.getParentFile(), "Alpha_cut_0_4000.m4a");
        // The whole sample data is written, the new path is added to the media store and the song
        // list is shown again.
        assertTrue(Arrays.equals(samples, Files.readAllBytes(cut.toPath())));
        assertTrue(mediaRows().contains(cut.getAbsolutePath()));
        assertTrue(shown() instanceof SongPlaylistFragment);
    }

    @Test
    public void closingTheCutterWritesNothing() {
        choose("Alpha", R.id.menu_cut);
        // Idles so the cutter fragment is showing before its close button is looked up.
        shown();
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(shown() instanceof SongPlaylistFragment);
        // Still two rows, so closing the cutter wrote nothing.
        assertEquals(2, mediaRows().size());
    }
}
