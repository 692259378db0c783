/*
 * Groups songs into album playlists, one per distinct album name. Each song goes into the first
 * playlist whose name matches, or else a new album-typed playlist is appended. The get method
 * builds a fresh list, while the refresh method reuses the caller's list in place. Refresh empties
 * every existing album's songs first, so albums keep their order, and any that get no songs back
 * stay in the list with an empty song list.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.loaders;

import java.util.ArrayList;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

public class AlbumProvider {

    public static List<Playlist> getAllAlbumList(List<Song> songList) {
        List<Playlist> mAlbumList = new ArrayList<>();
        retrieveAlbum(mAlbumList, songList);
        return mAlbumList;
    }

    public static void refreshAllAlbumList(List<Playlist> mAlbumList, List<Song> songList) {
        retrieveAlbum(mAlbumList, songList);
    }

    private static void retrieveAlbum(List<Playlist> albums, List<Song> songList) {
        if (albums == null) {
            albums = new ArrayList<>();
        } else {
            // Clearing instead of rebuilding keeps the same Playlist objects, so holders of them
            // see the regrouped songs.
            for (Playlist pAlbum : albums) pAlbum.getSongs().clear();
        }
        if (songList == null) return;
        try {
            for (Song song : songList) newOrCreateAlbum(albums, song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void newOrCreateAlbum(List<Playlist> albums, Song song) {
        if (song == null) return;
        for (Playlist pAlbum : albums) {
            if (pAlbum.getPlaylistName() == null) pAlbum.setPlaylistName("");
            // A null album name on a song matches the "" album, so songs with albums A, null, A
            // give an "A" album with two songs and a "" album with one.
            if (pAlbum.getPlaylistName().equals(song.getAlbumName() == null ? "" : song.getAlbumName())) {
                pAlbum.addSong(song);
                return;
            }
        }
        Playlist pAlbum = new Playlist();
        pAlbum.addSong(song);
        String aName = song.getAlbumName();
        pAlbum.setPlaylistName((aName != null && aName.length() != 0) ? aName : "");
        pAlbum.setPlaylistTypeAlbum();
        albums.add(pAlbum);
    }


}
