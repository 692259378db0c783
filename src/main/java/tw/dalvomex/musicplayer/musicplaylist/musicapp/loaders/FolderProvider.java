/*
 * Groups songs into folder playlists keyed on the folder name each song carries, appending a new
 * folder-typed playlist the first time a name is seen. Refreshing clears the songs of every folder
 * already in the caller's list and regroups them, so folders keep the order in which they first
 * appeared.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.loaders;

import java.util.ArrayList;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

public class FolderProvider {

    public static List<Playlist> getAllFolderList(List<Song> songList) {
        List<Playlist> mFolderList = new ArrayList<>();
        retrieveFolder(mFolderList, songList);
        return mFolderList;
    }

    public static void refreshAllFolderList(List<Playlist> mFolderList, List<Song> songList) {
        retrieveFolder(mFolderList, songList);
    }

    private static void retrieveFolder(List<Playlist> folders, List<Song> songList) {
        if (folders == null) {
            folders = new ArrayList<>();
        } else {
            for (Playlist pFolder : folders) pFolder.getSongs().clear();
        }
        if (songList == null) return;
        try {
            for (Song song : songList) newOrCreateFolder(folders, song);
        } catch (Exception e) {
            // An exception stops the loop, leaving folders with only the songs placed so far.
            e.printStackTrace();
        }
    }

    private static void newOrCreateFolder(List<Playlist> folders, Song song) {
        // Songs without a folder name join no folder, since there is no "" fallback here as for
        // albums, though an empty folder name still forms its own group.
        if (song == null || song.getFolderName() == null) return;
        for (Playlist pFolder : folders) {
            if (pFolder.getPlaylistName() == null) pFolder.setPlaylistName("");
            if (pFolder.getPlaylistName().equals(song.getFolderName())) {
                pFolder.addSong(song);
                return;
            }
        }
        Playlist pFolder = new Playlist();
        pFolder.addSong(song);
        pFolder.setPlaylistName(song.getFolderName());
        pFolder.setPlaylistTypeFolder();
        folders.add(pFolder);
    }


}
