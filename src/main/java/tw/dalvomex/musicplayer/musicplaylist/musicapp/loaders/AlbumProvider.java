package tw.dalvomex.musicplayer.musicplaylist.musicapp.loaders;

import java.util.ArrayList;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

/**
 * Groups songs into album playlists keyed by exact album name. Groups keep the order in which each
 * album's first song appears.
 */
public class AlbumProvider {

    public static List<Playlist> getAllAlbumList(List<Song> songList) {
        List<Playlist> mAlbumList = new ArrayList<>();
        retrieveAlbum(mAlbumList, songList);
        return mAlbumList;
    }

    /**
     * Reuses the given playlists. Their songs are emptied and refilled, so an album no longer
     * present stays as a group with no songs.
     */
    public static void refreshAllAlbumList(List<Playlist> mAlbumList, List<Song> songList) {
        retrieveAlbum(mAlbumList, songList);
    }

    private static void retrieveAlbum(List<Playlist> albums, List<Song> songList) {
        if (albums == null) {
            albums = new ArrayList<>();
        } else {
            for (Playlist pArtist : albums) pArtist.getSongs().clear();
        }
        if (songList == null) return;
        // An exception ends grouping early, and songs handled before it stay grouped.
        try {
            for (Song song : songList) newOrCreateArtist(albums, song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void newOrCreateArtist(List<Playlist> albums, Song song) {
        if (song == null) return;
        for (Playlist pArtist : albums) {
            if (pArtist.getPlaylistName() == null) pArtist.setPlaylistName("");
            if (pArtist.getPlaylistName().equals(song.getAlbumName() == null ? "" : song.getAlbumName())) {
                pArtist.addSong(song);
                return;
            }
        }
        Playlist pArtist = new Playlist();
        pArtist.addSong(song);
        String aName = song.getAlbumName();
        pArtist.setPlaylistName((aName != null && aName.length() != 0) ? aName : "");
        pArtist.setPlaylistTypeAlbum();
        albums.add(pArtist);
    }


}
