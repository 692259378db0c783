/*
 * Groups songs into artist playlists keyed on artist name. Each song joins the first playlist
 * whose name equals its artist, or a new artist-typed playlist is appended. Refreshing reuses the
 * caller's list and clears each artist's songs before regrouping, so artists that lose all their
 * songs remain as empty entries.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.loaders;

import java.util.ArrayList;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

public class ArtistProvider {

    public static List<Playlist> getAllArtistList(List<Song> songList) {
        List<Playlist> mArtistList = new ArrayList<>();
        retrieveArtist(mArtistList, songList);
        return mArtistList;
    }

    public static void refreshAllArtistList(List<Playlist> allArtistList, List<Song> mAllSongList) {
        retrieveArtist(allArtistList, mAllSongList);
    }

    private static List<Playlist> retrieveArtist(List<Playlist> artists, List<Song> songList) {
        if (artists == null) {
            artists = new ArrayList<>();
        } else {
            for (Playlist pArtist : artists) pArtist.getSongs().clear();
        }
        // With no songs, the cleared list is returned as is, so a refresh with null songs empties
        // every artist.
        if (songList == null) return artists;
        try {
            for (Song song : songList) newOrCreateArtist(artists, song);
        } catch (Exception e) {
            // An exception stops the loop, leaving artists with only the songs placed before it.
            e.printStackTrace();
        }
        return artists;
    }

    private static void newOrCreateArtist(List<Playlist> artists, Song song) {
        if (song == null) return;
        for (Playlist pArtist : artists) {
            // Null names become "" before comparing so equals never runs on a null, and a song
            // with a null or empty artist name likewise groups under "".
            if (pArtist.getPlaylistName() == null) pArtist.setPlaylistName("");
            if (pArtist.getPlaylistName().equals(song.getArtistName() == null ? "" : song.getArtistName())) {
                pArtist.addSong(song);
                return;
            }
        }
        Playlist pArtist = new Playlist();
        pArtist.addSong(song);
        String aName = song.getArtistName();
        pArtist.setPlaylistName((aName != null && aName.length() != 0) ? aName : "");
        pArtist.setPlaylistTypeArtist();
        artists.add(pArtist);
    }


}
