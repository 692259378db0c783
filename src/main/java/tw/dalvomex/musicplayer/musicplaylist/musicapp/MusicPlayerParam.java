/*
 * Builds the in-memory music library from the songs found on the device: the song list comes
 * first, and artist, album and folder groupings are derived from it. The playlist list starts with
 * the built-in Random and Add entries, followed by custom playlists restored from JSON in
 * preferences by matching stored song paths against the current songs. The class also saves the
 * last playlist name, type, song path and repeat state on each change. Refreshing rescans into the
 * existing lists and refills the playlist that has the all-songs id. The constructor's order
 * matters: mContext and songList must be set before anything that reads them.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.loaders.AlbumProvider;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.loaders.ArtistProvider;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.loaders.FolderProvider;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.loaders.SongProvider;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

public class MusicPlayerParam {
		
	/**
	 * Source list for every other list; playlists hold the same Song objects found here.
	 */
	private List<Song> songList;
	private List<Playlist> folderList;
	/**
	 * Ordered as Random, Add, then custom playlists with ids 1 to n.
	 */
	private List<Playlist> playlistList;
	private List<Playlist> artistList;
	private List<Playlist> albumList;
	private String lastPlaylistName;
	private String lastPlaylistType;
	private String lastSongPath;
	private int lastRepeatState;
	private Context mContext;

	/**
	 * Sentinel ids far above custom ids (index + 1), so an id check alone tells built-in playlists
	 * from custom ones.
	 */
	public final static int PLAYLIST_ID_ALLSONGS = 888886;
	public final static int PLAYLIST_ID_RANDOM = 888887;
	public final static int PLAYLIST_ID_ADD = 888888;

	/**
	 * Values stored under LASTPLAYLISTTYPE; see changeLastPlaylistType for which ones are kept.
	 */
	public final static String PLAY_TYPE_FOLDER = "FOLDERs";
	public final static String PLAY_TYPE_PLAYLIST = "PLAYLISTs";
	public final static String PLAY_TYPE_ARTIST = "ARTISTs";
	public final static String PLAY_TYPE_ALBUM = "ALBUMs";
	public final static String PLAY_TYPE_SONGS = "SONGs";
	/**
	 * Repeat modes stored under LASTREPEATSTATE; REPEAT_ALL is both the default and the fallback.
	 */
	public final static int REPEAT_NON = 0;
	public final static int REPEAT_ONE = 1;
	public final static int REPEAT_ALL = 2;
	
	public MusicPlayerParam(Context mContext) {
		super();

		//get all songs on device
		this.mContext = mContext;
		// Must run before the providers and parseJSON2Playlist, which all read songList.
		this.songList = SongProvider.getAllDeviceSongs(mContext);
		
		//get all artist
		this.artistList = ArtistProvider.getAllArtistList(songList);
		
		//get all Album
		this.albumList = AlbumProvider.getAllAlbumList(songList);
		
		//get all folder on device
		this.folderList = FolderProvider.getAllFolderList(songList);
		
		playlistList = new ArrayList<Playlist>();
		// Built-in entries are added before the custom ones, so they come first in playlistList.
		addRandom2Playlist();
		addAddPlaylist2Playlist();
		
		//custom playlist
		parseJSON2Playlist(restorePlaylistJsonData());
		
		restoreLastSongData();
	}

	/**
	 * Passes the existing list objects to the provider refresh methods instead of replacing the
	 * fields, then rebuilds only the first playlist with PLAYLIST_ID_ALLSONGS; Random and custom
	 * playlists are left untouched.
	 */
	public void refreshMusicListElseDefinePlaylist(Context mContext) {
		
		this.mContext = mContext;
		
		SongProvider.refreshAllDeviceSongs(mContext, this.songList);
		FolderProvider.refreshAllFolderList(this.folderList, this.songList);
		ArtistProvider.refreshAllArtistList(this.artistList, songList);
		AlbumProvider.refreshAllAlbumList(this.albumList, this.songList);
		
		if (playlistList != null  ) {
			if (playlistList.size() > 0 ) {
				for (Playlist playlist : playlistList) {
					if (playlist.getId() == PLAYLIST_ID_ALLSONGS) {
						playlist.getSongs().clear();
						for (Song song : songList) {
							playlist.addSong(song);
						}
						break;
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void addAllSongs2Playlist() {
		Playlist playlist = new Playlist();
		for (Song song : this.songList) {
			playlist.addSong(song);
		}
		playlist.setPlaylistName(mContext.getString(R.string.text_playlist_all_songs));
		playlist.setId(PLAYLIST_ID_ALLSONGS);
		playlist.setStopAfterMin(0);
		playlist.setStopOnCount(0);
		playlist.setPlaylistTypePlaylist();

		playlistList.add(playlist);
	}
	
	/**
	 * Fills the Random playlist with every song and shuffles it, so its order differs on each
	 * construction; zero stop values are set for it.
	 */
	private void addRandom2Playlist() {
		Playlist playlist = new Playlist();

		playlist.setPlaylistName(mContext.getString(R.string.text_playlist_random));
		playlist.setId(PLAYLIST_ID_RANDOM);
		playlist.setStopAfterMin(0);
		playlist.setStopOnCount(0);
		playlist.setPlaylistTypePlaylist();

		if (playlist.getSongs().size() == 0) {
			for (Song song : this.songList) {
				playlist.addSong(song);
			}
			Collections.shuffle(playlist.getSongs()); //random
		}
		
		//Add
		playlistList.add(playlist);
	}
	
	/**
	 * Saves song paths in playlist order as a JSON string array, e.g. ["/a.mp3","/b.mp3"], under
	 * PLAYLISTRANDOMDATA; any exception is dropped.
	 */
	public void parsePlaylistRandom2JSON(Playlist playlist)  {
		JSONArray jArray;
		try {
	  		jArray = new JSONArray();
	  		for (Song song : playlist.getSongs()) {
	 	  		jArray.put(song.getSongPath());
			 }
			savePlaylistRandomData(jArray.toString());
		 }
		catch (Exception e) {
		}
	}

	private void addAddPlaylist2Playlist() {
		Playlist playlist = new Playlist();
		playlist.setPlaylistName("Add");
		playlist.setId(PLAYLIST_ID_ADD);
		playlist.setStopAfterMin(0);
		playlist.setStopOnCount(0);
		playlist.setPlaylistTypePlaylist();

		//Add
		playlistList.add(playlist);
	}
	
	/**
	 * Expects an array of objects with NAME, STOPONCOUNT, STOPAFTERMIN and SONGS. An empty or null
	 * string makes the JSONArray constructor throw, so no custom playlists are added. A failure
	 * partway keeps the playlists already added and drops the rest.
	 */
	private void parseJSON2Playlist(String strJSON) {
		JSONObject jObject;
		JSONArray jArray;
		JSONArray jSongArray;
		String jsonStr = strJSON;
		
		try {
			if (jsonStr == null) jsonStr = "";
			jArray = new JSONArray(jsonStr);
			for (int index=0; index < jArray.length(); index++) {
				jObject = jArray.getJSONObject(index);
				Playlist playlist = new Playlist();
				playlist.setPlaylistName(jObject.getString("NAME"));
				// Ids come from position (1, 2, ...), not from the stored ID field; saving
				// renumbers the same way.
				playlist.setId(index + 1);
				playlist.setStopOnCount(jObject.getInt("STOPONCOUNT"));
				playlist.setStopAfterMin(jObject.getInt("STOPAFTERMIN"));
				playlist.setPlaylistTypePlaylist();
				
				
				jSongArray = jObject.getJSONArray("SONGS");
				for (int subIndex=0; subIndex < jSongArray.length(); subIndex++) {
					String songPath = jSongArray.getString(subIndex);
					//find the song
					if (songPath == null) continue;
					if (songPath.equals(""))continue;

					// Linear search that takes the first song with an equal path; paths no longer
					// on the device are dropped.
					for (Song song : songList) {
						if (song.getSongPath() != null) {
							if (song.getSongPath().equals(songPath)) {
								playlist.addSong(song);
								break;
							}
						}
					}
				}
			
				playlistList.add(playlist);
			}
		}
		catch (Exception e) {
		}
	}
	
	public void savePlaylistWithJSON() {
		savePlaylistJsonData(parsePlaylist2JSON());
	}
	private String parsePlaylist2JSON() {
		JSONObject jObject;
		JSONArray jArray;
		JSONArray jSongArray;
		
		// With nothing to save an empty string is stored, which restores as no custom playlists.
		if (playlistList == null || playlistList.isEmpty())	return "";
		
		try {

			jArray = new JSONArray();
			int iIndex = 0;
			for (Playlist playlist : playlistList) {
				// Built-ins are skipped, so only custom playlists are stored and their ids are
				// renumbered from 1.
				if (playlist.getId() == PLAYLIST_ID_ALLSONGS) continue;
				if (playlist.getId() == PLAYLIST_ID_RANDOM) continue;
				if (playlist.getId() == PLAYLIST_ID_ADD) continue;
				
				jObject = new JSONObject();
				++iIndex;
				jObject.put("ID",iIndex);
				jObject.put("NAME",playlist.getPlaylistName());
				jObject.put("STOPONCOUNT",playlist.getStopOnCount());
				jObject.put("STOPAFTERMIN",playlist.getStopAfterMin());
				jSongArray = new JSONArray();
				
				for (Song song : playlist.getSongs()) {
					// Only paths are stored; parseJSON2Playlist maps them back to Song objects.
					jSongArray.put(song.getSongPath());
				}
				jObject.put("SONGS",jSongArray);
				jArray.put(jObject);
			}
			return jArray.toString();
		}
		catch (Exception e) {
			return "";
		}
	}

	private void saveLastSongData() {
		// commit() persists all four values synchronously on every change.
		SharedPreferences sp = mContext.getSharedPreferences("LASTSONGDATA",Context.MODE_PRIVATE);
		sp.edit()
		   	   .putString("LASTPLAYLISTNAME", lastPlaylistName)
		   	   .putString("LASTPLAYLISTTYPE", lastPlaylistType)
		   	   .putString("LASTSONGPATH", lastSongPath)
		   	   .putInt("LASTREPEATSTATE", lastRepeatState)
		   	   .commit();
	}

	private void restoreLastSongData() {
		SharedPreferences sp = mContext.getSharedPreferences("LASTSONGDATA",Context.MODE_PRIVATE);
		// Defaults on first run are an empty name and path, PLAYLISTs type and REPEAT_ALL.
		this.lastPlaylistName = sp.getString("LASTPLAYLISTNAME", "");
		this.lastPlaylistType = sp.getString("LASTPLAYLISTTYPE", PLAY_TYPE_PLAYLIST);
		this.lastSongPath = sp.getString("LASTSONGPATH", "");
		this.lastRepeatState = sp.getInt("LASTREPEATSTATE", REPEAT_ALL);
	}

	private String restorePlaylistJsonData() {
	 	SharedPreferences sp = mContext.getSharedPreferences("PLAYLISTJSONDATA",Context.MODE_PRIVATE);
	 	return sp.getString("PLAYLISTJSON", "");
	}
	private void savePlaylistJsonData(String jsonStr) {
		SharedPreferences sp = mContext.getSharedPreferences("PLAYLISTJSONDATA",Context.MODE_PRIVATE);
	 	sp.edit()
		.putString("PLAYLISTJSON", jsonStr)
		.commit();
       	}
	
	private String restorePlaylistRandomData() {
	 	SharedPreferences sp = mContext.getSharedPreferences("PLAYLISTRANDOMDATA",Context.MODE_PRIVATE);
	 	return sp.getString("PLAYLISTRANDOMJSON", "");
	}
	
	private void savePlaylistRandomData(String jsonStr) {
	 	SharedPreferences sp = mContext.getSharedPreferences("PLAYLISTRANDOMDATA",Context.MODE_PRIVATE);
	 	sp.edit()
		.putString("PLAYLISTRANDOMJSON", jsonStr)
		.commit();
   }
	
	//get method
	public final List<Song> getSongList() {
		// Getters return the internal lists themselves, so callers' changes show up here and in
		// later saves.
		return songList;
	}

	public final List<Playlist> getFolderList() {
		return folderList;
	}

	public final List<Playlist> getPlaylistList() {
		return playlistList;
	}

	public final List<Playlist> getArtistList() {
		return artistList;
	}

	public final List<Playlist> getAlbumList() {
		return albumList;
	}

	public final String getLastPlaylistName() {
		return lastPlaylistName;
	}

	public final String getLastPlaylistType() {
		return lastPlaylistType;
	}

	public final String getLastSongPath() {
		return lastSongPath;
	}
	
	public final int getLastRepeatState() {
		return lastRepeatState;
	}

	//change method
	public void changeLastRepeatState(int repeatState) {
		//repeat state
		if (repeatState == REPEAT_NON)
			this.lastRepeatState = repeatState;
		else if (repeatState == REPEAT_ONE)
			this.lastRepeatState = repeatState;
		else //REPEAT_ALL
			this.lastRepeatState = REPEAT_ALL;
		// Any value other than 0 or 1 is stored as REPEAT_ALL, e.g. 5 becomes 2; each change is
		// written immediately.
		saveLastSongData();
	}
	public void changeLastPlaylistType(String playlistType) {
		// playlistType must not be null; unknown values, including SONGs, are stored as PLAYLISTs.
		if (playlistType.equals(PLAY_TYPE_FOLDER))
			this.lastPlaylistType = playlistType;
		else if (playlistType.equals(PLAY_TYPE_ARTIST))
			this.lastPlaylistType = playlistType;
		else if (playlistType.equals(PLAY_TYPE_ALBUM))
			this.lastPlaylistType = playlistType;
		else 
			this.lastPlaylistType = PLAY_TYPE_PLAYLIST;

		saveLastSongData();
	}
	
	public void changeLastPlaylistName(String playlistName) {
		// Stored as given, with no check, and persisted right away.
		this.lastPlaylistName = playlistName;
		saveLastSongData();
	}
}
