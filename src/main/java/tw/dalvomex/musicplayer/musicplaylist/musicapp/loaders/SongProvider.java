/*
 * Loads audio files from the MediaStore external audio table into Song objects. A query returns a
 * cursor over the projected columns, sorted by file path. Each row becomes a Song with a folder
 * name cut from its path. Rows are then filtered by duration, with MediaExtractor reading the file
 * when the stored duration is under five seconds. The get method fills a new list, while refresh
 * appends to an existing one, skipping paths already present and never removing songs.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

public class SongProvider {

    /**
     * Column order here fixes the index constants below; reordering or adding a column means
     * updating them together.
     */
    public static final String[] BASE_PROJECTION = new String[]{
            BaseColumns._ID,
            AudioColumns.TITLE,
            AudioColumns.TRACK,
            AudioColumns.YEAR,
            AudioColumns.DURATION,
            AudioColumns.DATA,
            AudioColumns.ALBUM,
            AudioColumns.ARTIST_ID,
            AudioColumns.ARTIST
    };

    public static final String[] ID_PROJECTION = new String[]{
            BaseColumns._ID
    };

    public static final int ID = 0;
    public static final int TITLE = 1;
    public static final int TRACK = 2;
    public static final int YEAR = 3;
    public static final int DURATION = 4;
    public static final int PATH = 5;
    public static final int ALBUM = 6;
    public static final int ARTIST_ID = 7;
    public static final int ARTIST = 8;


    public static List<Song> getAllDeviceSongs(Context context) {
        List<Song> songList = new ArrayList<>();
        getSongs(context, songList,
                queryMusicFromMediastore(context, getSongLoaderSortOrder()));
        return songList;
    }

    public static void refreshAllDeviceSongs(Context context, List<Song> songList) {
        getSongs(context, songList,
                queryMusicFromMediastore(context, getSongLoaderSortOrder()));
    }

    /**
     * Returns null when the app may not read media, which getSongs treats as no rows.
     */
    static Cursor queryMusicFromMediastore(Context context, String sortOrder) {
        try {
            return context.getContentResolver().query(
                    Media.EXTERNAL_CONTENT_URI,
                    BASE_PROJECTION, null, null,
                    sortOrder);
        } catch (SecurityException e) {
            return null;
        }
    }

    static void getSongs(Context context, List<Song> songList, Cursor cursor) {
        if (songList == null) songList = new ArrayList<>();
        // Duplicate checks run only when the list already holds songs, so a first load skips the
        // per-row scan.
        boolean ignoreDuplicate = songList.size() > 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A continue inside do-while still runs moveToNext, so skipped rows advance the
                // cursor.
                if (ignoreDuplicate && checkSongExistsSongList(songList, cursor.getString(PATH))) continue;
                Song newSong = getSongFromCursorImpl(cursor);
                // Songs shorter than five seconds are skipped; when the stored duration is too short,
                // the real duration is read from the file itself
                if (newSong.getSongDuration() < 5000 || newSong.getFolderName() == null) {
                    long audioDuration = getCurrentAudioDuration(context, newSong);
                    if (audioDuration < 5000 || newSong.getFolderName() == null) continue;
                    // The file's duration replaces the stored one, so a stored 0 with a file
                    // reporting 183000 ms is kept as 183000.
                    newSong.setDuration((int) audioDuration);
                }
                songList.add(newSong);
            } while (cursor.moveToNext());
        }
        // The cursor is closed here, so callers must not use it after passing it in.
        if (cursor != null) cursor.close();
    }

    private static void sortSongsByTrack(List<Song> songList) {
        Collections.sort(songList, (obj1, obj2) -> Long.compare(obj1.getTrackNumber(), obj2.getTrackNumber()));
    }


    private static Song getSongFromCursorImpl(Cursor cursor) {
        long id = cursor.getLong(ID);
        String title = cursor.getString(TITLE);
        int trackNumber = cursor.getInt(TRACK);
        int year = cursor.getInt(YEAR);
        int duration = cursor.getInt(DURATION);
        String filePath = cursor.getString(PATH);
        String album = cursor.getString(ALBUM);
        int artistId = cursor.getInt(ARTIST_ID);
        String artist = cursor.getString(ARTIST);

        // Folder name is the last directory component of the file path
        String folder = "";
        // For "/storage/emulated/0/Music/Rock/a.mp3" the folder is "Rock". "/sdcard/a.mp3" has its
        // last slash at index 7, and "/storage/emulated/a.mp3" leaves a parent whose last slash is
        // at index 8, so both give "".
        if (filePath != null && filePath.lastIndexOf("/") > 8) {
            folder = filePath.substring(0, filePath.lastIndexOf("/"));
            if (folder != null && folder.lastIndexOf("/") > 8) {
                folder = folder.substring(folder.lastIndexOf("/") + 1);
            } else {
                folder = "";
            }
        }
        return new Song(id, title, trackNumber, year, duration, filePath, album, artistId, artist, folder);
    }

    /**
     * This linear search makes a refresh cost rows times existing songs, and entries or paths that
     * are null never match.
     */
    private static boolean checkSongExistsSongList(List<Song> songList, String songPath) {
        for (Song song : songList) {
            if (song == null || song.getSongPath() == null || songPath == null) continue;
            if (song.getSongPath().equals(songPath)) return true;
        }
        return false;
    }

    private static long getCurrentAudioDuration(Context context, Song song) {
        MediaExtractor extractor = new MediaExtractor();
        ParcelFileDescriptor descriptor = null;
        try {
            long songId = song.getSongID();
            // Opens the file through a content URI built from the MediaStore id rather than
            // through the stored path.
            Uri contentUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            descriptor = context.getContentResolver().openFileDescriptor(contentUri, "r");
            extractor.setDataSource(descriptor.getFileDescriptor());

            MediaFormat format = null;
            int numTracks = extractor.getTrackCount();
            int rightTrack = 0;
            // Takes the first track whose MIME type starts with "audio/"; if none matches, the
            // loop ends with rightTrack equal to numTracks.
            for (rightTrack = 0; rightTrack < numTracks; ++rightTrack) {
                format = extractor.getTrackFormat(rightTrack);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(rightTrack);
                    break;
                }
            }
            // KEY_DURATION is in microseconds, so 183000000 becomes 183000 ms; a result of 0 makes
            // getSongs drop the song.
            return rightTrack == numTracks ? 0 : (format.getLong(MediaFormat.KEY_DURATION) / 1000);
        } catch (Exception e) {
            // Any failure, such as an unreadable file or a missing format key, gives 0 and so also
            // drops the song.
            return 0;
        } finally {
            // Releasing and closing in finally frees both the extractor and the descriptor on
            // every return path.
            extractor.release();
            try {
                if (descriptor != null) descriptor.close();
            } catch (IOException e) {
            }
        }
    }

    private static String getSongLoaderSortOrder() {
        // Sorting on DATA orders songs by full file path, which keeps songs of one folder
        // together.
        return AudioColumns.DATA;
    }


}
