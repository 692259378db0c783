/*
 * Test support that plays the host side under Robolectric. It registers a media store provider
 * under the "media" authority, creates MusicService and routes bindService to its binder, and
 * grants the storage permissions. It writes WAV files and inserts matching media-store rows, and
 * tells ShadowMediaPlayer each file's length. start must run before song or addSong, because the
 * insert needs the provider; launch comes after both. rows and find then read the views the app
 * built.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.MusicService;

/**
 * The host's part, as Android's would do it: a media store holding rows for WAV files, the
 * files' lengths for the MediaPlayer, MusicService's binder, granted permissions and the launch of
 * MainActivity. The app's own classes do the rest.
 */
public final class AppHost {

    /** Registers the media store and MusicService, grants storage access when asked. */
    public static MusicService start(boolean storageGranted) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MusicService service = Robolectric.setupService(MusicService.class);
        // Robolectric does not bind real services, so this maps the component name to the binder:
        // the app's bindService then gets this very service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        }
        return service;
    }

    /** Writes a mono 8 kHz 8-bit WAV file of the given length. */
    public static File writeWav(File file, int millis) throws IOException {
        // At 8000 one-byte samples per second there are 8 bytes per millisecond, so 1000 ms gives
        // 8000 data bytes.
        int dataSize = millis * 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // 44-byte header. The RIFF size is 36 plus the data size. It is followed by a 16-byte fmt
        // chunk: format 1 (PCM), 1 channel, 8000 Hz, byte rate 8000, block align 1, 8 bits per
        // sample. Then the data chunk id and its size.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(dataSize);
        // Titles may contain folders, such as "rock/Alpha", so the parent folders are created
        // first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            byte[] samples = new byte[dataSize];
            // 440 Hz sine wave around 128, the midpoint of unsigned 8-bit samples, with amplitude
            // 60, so every byte stays between 68 and 188.
            for (int i = 0; i < dataSize; i++) samples[i] = (byte) (128 + 60 * Math.sin(i * 2 * Math.PI * 440 / 8000));
            out.write(samples);
        }
        return file;
    }

    /** Length of a PCM WAV file from its header: the data chunk's size over the byte rate. */
    public static int wavMillis(File wav) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            // Reads at most the first 64 KiB, so a data chunk that starts beyond that is not
            // found.
            byte[] bytes = new byte[(int) Math.min(in.length(), 1 << 16)];
            in.readFully(bytes);
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // Reads the byte rate at offset 28, which is right only when the fmt chunk follows
            // "WAVE" directly, as it does in writeWav's files.
            int byteRate = b.getInt(28);
            // Chunks start after the 12-byte RIFF header; each has a 4-byte id and a 4-byte size,
            // then its body. For a writeWav file of 1000 ms: fmt sits at 12 with size 16, so the
            // next chunk is at 12 + 8 + 16 = 36, "data", with 8000 bytes, giving 8000 * 1000 /
            // 8000 = 1000 ms.
            for (int pos = 12; pos + 8 <= bytes.length; pos += 8 + b.getInt(pos + 4)) {
                if (new String(bytes, pos, 4).equals("data")) return (int) (b.getInt(pos + 4) * 1000L / byteRate);
            }
            throw new IOException("no data chunk in " + wav);
        }
    }

    /** Adds a media-store row for the file, as the device's media scanner does, and its length to the player. */
    public static void addSong(File file, int millis, String artist, String album) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        // The title is the file name without its last extension: "Alpha.wav" becomes "Alpha". A
        // name with no dot is used as it stands.
        values.put(AudioColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(AudioColumns.DATA, file.getAbsolutePath());
        values.put(AudioColumns.DURATION, millis);
        values.put(AudioColumns.ARTIST, artist);
        // The id is derived from the name, so songs by the same artist share an id.
        values.put(AudioColumns.ARTIST_ID, artist.hashCode());
        values.put(AudioColumns.ALBUM, album);
        values.put(AudioColumns.TRACK, 0);
        values.put(AudioColumns.YEAR, 2020);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The shadow player only prepares data sources it has media info for. This registers the
        // same duration the row claims.
        playerKnows(DataSource.toDataSource(file.getAbsolutePath()), millis);
    }

    /** A WAV file of the given length in a new Music folder, listed in the media store. */
    public static File song(String title, int millis, String artist, String album) throws IOException {
        // The file goes under songs/ in the system temp folder; a folder in the title becomes a
        // subfolder.
        File file = writeWav(new File(System.getProperty("java.io.tmpdir"), "songs/" + title + ".wav"), millis);
        addSong(file, millis, artist, album);
        return file;
    }

    public static void playerKnows(DataSource source, int millis) {
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Launches MainActivity as the launcher does and follows it to the activity it opens. */
    public static MainFragmentActivity launch(Intent launchIntent) {
        // MainActivity runs through setup, and its next started intent is used to build
        // MainFragmentActivity, just as the launcher would continue.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        // Drains the work the activities posted to the main looper, so lists are filled before the
        // caller reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** Saves a custom playlist "Mine" of the given files, as the app saves its playlists. */
    public static void savePlaylist(String... paths) throws JSONException {
        // Same JSON keys as the app's saved playlists. This replaces every saved playlist with
        // this single one, and commit writes it synchronously, so a following launch reads it.
        JSONObject mine = new JSONObject().put("ID", 1).put("NAME", "Mine").put("STOPONCOUNT", 0).put("STOPAFTERMIN", 0)
                .put("SONGS", new JSONArray(Arrays.asList(paths)));
        RuntimeEnvironment.getApplication().getSharedPreferences("PLAYLISTJSONDATA", 0).edit()
                .putString("PLAYLISTJSON", new JSONArray().put(mine).toString()).commit();
    }

    public static JSONArray savedPlaylists() throws JSONException {
        // Expects PLAYLISTJSON to be present; the empty default is not a JSON array.
        return new JSONArray(RuntimeEnvironment.getApplication().getSharedPreferences("PLAYLISTJSONDATA", 0).getString("PLAYLISTJSON", ""));
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in pre-order: the view itself, then each child subtree in order.
        // Returns null when no view matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The rows a list shows, laid out all at once. */
    public static List<View> rows(RecyclerView list) {
        // RecyclerView only creates rows for its visible area, so it is measured and laid out at
        // 20000 px square to hold every row at once. Rows past 20000 px would be missing.
        int size = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 20000, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }
}
