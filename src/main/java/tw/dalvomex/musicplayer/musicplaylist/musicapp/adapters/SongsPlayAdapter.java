/*
 * Shows the songs of one playlist in a RecyclerView, narrowed by a title search. filter() rebuilds
 * mSongs from the current playlist using the query the hosting fragment reports. Each row then
 * binds a song from that filtered list with its 1-based position, title and formatted duration.
 * Row taps and option-button taps look the song up by adapter position in mSongs and pass it, with
 * the current playlist, to the fragment cast as SongSelectedListener. swapSongs replaces the
 * playlist and runs the same filter again.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.SongPlaylistFragment;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

/*
* Music Playlist
*
* 當歌路放入到清單中，顯示的子class
*
* */
public class SongsPlayAdapter extends RecyclerView.Adapter<SongsPlayAdapter.SimpleViewHolder> {

    private Playlist mPlaylist;
    /**
     * Filtered copy of mPlaylist's songs; bound rows and click positions all index into this list,
     * not into the playlist.
     */
    private List<Song> mSongs;
    private final Context mContext;
    /**
     * The hosting fragment cast to the callback type, so the constructor throws ClassCastException
     * if the fragment does not implement SongSelectedListener.
     */
    private final SongSelectedListener mSongSelectedListener;
    private List<Song> tempSongs;
    private final Fragment songPlaylistFragment;

    //當歌取的時候
    public interface SongSelectedListener {
        void onSongSelected(Song song, Playlist playlist);
        void onSongPopMenu(View view, Song song, Playlist playlist);
    }

    /*
    context: 目前的context;
    mPlaylist: 目前選到的清單;
    fragment: 取得目前歌的所有清單 -> 清單的每首歌賭在 songPlaylistFragment;
    */

    public SongsPlayAdapter(Context context, Fragment fragment, Playlist playlist) {
        mContext = context;
        mPlaylist = playlist;
        mSongs = new ArrayList<>();
        tempSongs = new ArrayList<>();

        songPlaylistFragment = fragment;
        // Fills mSongs before any row is bound, so getItemCount is right from the start; filter
        // reads only mPlaylist and the fragment, so it can run before the listener is assigned.
        filter();

        // Set the listener to the passed in fragment
        mSongSelectedListener = (SongSelectedListener)fragment;
    }

    //更換清單的時候,刷新頁面 (重新把歌路丟入adapter)
    public void swapSongs(Playlist playlist) {
        mPlaylist = playlist;
        filter();
        notifyDataSetChanged();
    }

    public List<Song> getSongs() { return mSongs; }

    public void filter(){
        //取得查詢的字串
        String query = this.songPlaylistFragment != null && this.songPlaylistFragment instanceof SongPlaylistFragment ? ((SongPlaylistFragment)this.songPlaylistFragment).getFilterString() : "";

        //轉為小寫
        query = query.toLowerCase(Locale.getDefault());

        //如果沒有查詢子窜,則輸出全部歌
        if (query.length() == 0) {
            // Empty query: copy every playlist song in its playlist order.
            mSongs.clear();

            //取的清單的每首歌
            for (Song song : mPlaylist.getSongs()) {
                mSongs.add(song);
            }

        } else { //有查詢子窜,輸出查詢後的

            mSongs.clear();

            //1-取得清單中所有的歌
            for (Song song : mPlaylist.getSongs()) {

                String songTitle = song.getSongTitle();

                // Query and title are both lowercased with the default locale, so the substring
                // match ignores case: the query "Love" becomes "love" and keeps a song titled
                // "Lovely Day".
                if( (songTitle.toLowerCase(Locale.getDefault())).contains(query) ){
                    mSongs.add(song);
                }
            }
        }
        // Signals a full data change, since any number of rows may have been added or removed.
        notifyDataSetChanged();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.song_playlist_fragment_song_item, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        Song song = mSongs.get(holder.getAdapterPosition());

        String title = song.getSongTitle();

        // The track number is the row's place in the filtered list, not in the playlist: the third
        // match shows 3 even if it is the tenth song.
        holder.track.setText(String.valueOf(position+1));
        holder.title.setText(title);
        holder.duration.setText(Song.formatDuration(song.getSongDuration()));
    }

    @Override
    public int getItemCount() { return mSongs.size(); }

    class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        private boolean sSongLongPressed = false;
        final TextView track, title, duration;
        final ImageView songOption;

        SimpleViewHolder(View view) {
            super(view);

            //內容
            track = view.findViewById(R.id.track);
            title = view.findViewById(R.id.title);
            duration = view.findViewById(R.id.duration);

            songOption = view.findViewById(R.id.songOption);

            view.setOnClickListener(this);

            //編輯 pop Menu
            songOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the song at the row's current adapter position, so the menu acts on
                    // the filtered entry this row shows now.
                    Song song = mSongs.get(getAdapterPosition());

                    if (mPlaylist != null && song != null) {
                        mSongSelectedListener.onSongPopMenu(v, song, mPlaylist);
                    }
                }
            });
        }

        /**
         * 執行其他功能
         **/
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return false;
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }

        //play 歌曲
        @Override
        public void onClick(View view) {

            // Tapping a row reports the song from the filtered list together with the whole
            // current playlist.
            Song song = mSongs.get(getAdapterPosition());

            if (mPlaylist != null) {
                mSongSelectedListener.onSongSelected(song, mPlaylist);
            }
        }


    }
}
