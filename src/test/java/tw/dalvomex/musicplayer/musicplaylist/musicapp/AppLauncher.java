/*
 * Runs as a JUnit test. It starts the host with storage granted and takes the folder named by the
 * wav.dir system property. Without that property, it writes three WAV files of 8, 12.5 and 3
 * seconds into target/wav-default/Music. Each file is registered with the length read from its own
 * header. The app is then launched and prints its playlist cards and the rows of the selected
 * list.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * The start command (see README): runs the app under Robolectric on the WAV files of the folder
 * given as -Dwav.dir (a default folder of a few WAV files made here otherwise) and prints what the
 * main screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        AppHost.start(true);
        String dir = System.getProperty("wav.dir", "");
        // An empty property selects the default folder. A relative path is taken from the working
        // directory.
        File folder = new File(dir.isEmpty() ? "target/wav-default/Music" : dir).getAbsoluteFile();
        if (dir.isEmpty()) {
            AppHost.writeWav(new File(folder, "Morning Tune.wav"), 8000);
            AppHost.writeWav(new File(folder, "Evening Tune.wav"), 12500);
            AppHost.writeWav(new File(folder, "Short Jingle.wav"), 3000);
        }
        // The match on ".wav" ignores case. listFiles returns null when the folder is missing or
        // is not a directory, which the next line reports.
        File[] files = folder.listFiles((d, name) -> name.toLowerCase().endsWith(".wav"));
        if (files == null || files.length == 0) throw new IllegalArgumentException("no WAV files in " + folder);
        // Sorted by path, so the media-store rows go in the same order on every run.
        Arrays.sort(files);
        // Every song gets the same artist, and its album is the folder's name.
        for (File wav : files) AppHost.addSong(wav, AppHost.wavMillis(wav), "Unknown artist", folder.getName());

        MainFragmentActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        System.out.println("Folder: " + folder + " (" + files.length + " WAV files)");
        System.out.println("Playlist cards:");
        for (View card : AppHost.rows((RecyclerView) activity.findViewById(R.id.recyleViewPlaylist))) {
            System.out.println("  " + text(card, R.id.title) + " (" + text(card, R.id.count) + " songs)");
        }
        // selected_disc is looked up from the decor view rather than inside a list.
        System.out.println("Songs of " + text(activity.getWindow().getDecorView(), R.id.selected_disc) + ":");
        for (View row : AppHost.rows((RecyclerView) activity.findViewById(R.id.songs_rv))) {
            System.out.println("  " + text(row, R.id.track) + ". " + text(row, R.id.title) + "  " + text(row, R.id.duration));
        }
    }

    /**
     * Expects the id to exist in the view and to be a TextView; otherwise it throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
