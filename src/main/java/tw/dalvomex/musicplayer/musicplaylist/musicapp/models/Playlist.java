/*
 * Holds one named, typed group of songs, as built by the album, artist and folder providers,
 * together with stop settings and a position. The song list is created once and handed out live
 * through getSongs, so the providers clear and fill it directly. The title, artist and year
 * accessors read from the first song and fall back to Song.EMPTY_SONG when the list is empty.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.models;

import java.util.ArrayList;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.MusicPlayerParam;

public class Playlist {
    private int mId;
    private String mName;
    private String mDesc;
    /**
     * Stays null until one of the setPlaylistType methods is called.
     */
    private String mType;
    private int mPosition;
    /**
     * Both stop settings default to 0 and are only stored here; callers decide what they mean.
     */
    private int mStopOnCount = 0;
    private int mStopAfterMin = 0;

    private final List<Song> mSongs = new ArrayList<>();

    public final int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public final int getStopOnCount() {
        return mStopOnCount;
    }

    public void setStopAfterMin(int mStopAfterMin) {
        this.mStopAfterMin = mStopAfterMin;
    }

    public final int getStopAfterMin() {
        return mStopAfterMin;
    }

    public void setStopOnCount(int mStopOnCount) {
        this.mStopOnCount = mStopOnCount;
    }

    public final int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Returns the backing list itself, so changes made through it change this playlist.
     */
    public final List<Song> getSongs() {
        return this.mSongs;
    }

    public final String getTitle() {
        return this.getFirstSong().getAlbumName();
    }

    public final int getArtistId() {
        return this.getFirstSong().getArtistId();
    }

    final String getArtistName() {
        return this.getFirstSong().getArtistName();
    }


    public String getPlaylistType() {
        return mType;
    }

    public void setPlaylistTypePlaylist() {
        mType = MusicPlayerParam.PLAY_TYPE_PLAYLIST;
    }

    public void setPlaylistTypeFolder() {
        mType = MusicPlayerParam.PLAY_TYPE_FOLDER;
    }

    public void setPlaylistTypeArtist() {
        mType = MusicPlayerParam.PLAY_TYPE_ARTIST;
    }

    public void setPlaylistTypeAlbum() {
        mType = MusicPlayerParam.PLAY_TYPE_ALBUM;
    }

    public String getPlaylistName() {
        return mName;
    }

    public void setPlaylistName(String PlaylistName) {
        this.mName = PlaylistName;
    }

    public String getPlaylistDesc() {
        return mDesc;
    }

    public void setPlaylistDesc(String PlaylistDesc) {
        this.mDesc = PlaylistDesc;
    }


    public void addSong(Song song) {
        this.mSongs.add(song);
    }

    public final int getYear() {
        return this.getFirstSong().getYear();
    }

    final int getSongCount() {
        return this.mSongs.size();
    }

    /**
     * Falling back to a shared empty song keeps the first-song accessors from throwing on an empty
     * playlist.
     */
    private Song getFirstSong() {
        return this.mSongs.isEmpty() ? Song.EMPTY_SONG : this.mSongs.get(0);
    }
}
