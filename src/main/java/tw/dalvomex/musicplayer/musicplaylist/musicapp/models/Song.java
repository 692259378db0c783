package tw.dalvomex.musicplayer.musicplaylist.musicapp.models;

import java.util.Locale;

/**
 * One song of the media store. The selection flag is kept here so the multi-select picker can
 * remember it across filtering.
 */
public class Song {
    /**
     * Returned for an empty group, so its title, artist and year can be read without a check.
     */
    public static final Song EMPTY_SONG = new Song(-1, "", 0, 0, 0, "", "", -1, "", "");

    private final long mId;
    private String mTitle;
    private final int mTrackNumber;
    private int mYear;
    private int mDuration;
    private final String mPath;
    private String mAlbumName;
    private final int mArtistId;
    private String mArtistName;
    private final String mFolderName;
    private boolean mSelected = false;

    public Song(long id, String title, int trackNumber, int year, int duration, String path,
                String albumName, int artistId, String artistName, String folderName) {
        mId = id;
        mTitle = title;
        mTrackNumber = trackNumber;
        mYear = year;
        mDuration = duration;
        mPath = path;
        mAlbumName = albumName;
        mArtistId = artistId;
        mArtistName = artistName;
        mFolderName = folderName;
    }

    /**
     * Minutes and two-digit seconds of a length in milliseconds: 185000 gives "3:05".
     */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    public final long getSongID() {
        return mId;
    }

    public final String getSongTitle() {
        return mTitle;
    }

    public void setSongTitle(String title) {
        mTitle = title;
    }

    public final int getTrackNumber() {
        return mTrackNumber;
    }

    public final int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public final int getSongDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public final String getSongPath() {
        return mPath;
    }

    public final String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    public final int getArtistId() {
        return mArtistId;
    }

    public final String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public final String getFolderName() {
        return mFolderName;
    }

    public final boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
