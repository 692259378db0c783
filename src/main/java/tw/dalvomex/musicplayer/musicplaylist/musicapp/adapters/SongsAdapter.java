/*
 * Shows a song list in a RecyclerView, narrowed by a search string, and forwards taps and
 * long-presses to a listener. The full list is kept in tempSongs and the shown subset in mSongs.
 * filter() rebuilds the subset from the full list and refreshes the whole view. swapSongs replaces
 * the full list and then does the same. The search text is read from the listener itself when it
 * is one of two known screen types.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.dialogs.SongMultiSelectionDialog;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments.SongPlaylistFragment;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SimpleViewHolder>{

    private List<Song> mSongs;
    private List<Song> tempSongs;
    private final Context mContext;
    private final SongSelectedListener mSongSelectedListener;

    public interface SongSelectedListener {
        void onSongSelectedListenerClick(Song song);
        void onSongSelectedListenerLongClick(Song song);
    }

    /**
     * filter() runs before the listener field is assigned, so the first pass sees no search text
     * and shows every song.
     */
    public SongsAdapter(Context context, SongSelectedListener songSelectedListener, List<Song> songs) {

        this.mContext = context;
        mSongs = new ArrayList<>();
        tempSongs = new ArrayList<>();
        // The caller's list is kept by reference as the unfiltered source.
        tempSongs = songs;
        filter();
        mSongSelectedListener = songSelectedListener;

    }

    public void swapSongs(List<Song> songs) {
        tempSongs = songs;
        filter();
    }

    /**
     * Must be called again whenever the search text changes, since the text is read only here.
     */
    public void filter() {

        String filter = "";
        if (mSongSelectedListener != null && mSongSelectedListener instanceof SongPlaylistFragment) {
            filter = ((SongPlaylistFragment)mSongSelectedListener).getFilterString();
        } else if (mSongSelectedListener != null && mSongSelectedListener instanceof SongMultiSelectionDialog) {
            filter = ((SongMultiSelectionDialog)mSongSelectedListener).getFilterString();
        }

        // The search text must not be null, since it is lowercased directly. Matching is a
        // case-insensitive substring test on the title: the text Love becomes love and matches a
        // title such as Lovely Day.
        filter = filter.toLowerCase(Locale.getDefault());

        if (filter.length() == 0) {
            mSongs.clear();
            for (Song song : tempSongs) {
                mSongs.add(song);
            }
        } else {
            mSongs.clear();
            for (Song song : tempSongs) {
                if(song.getSongTitle().toLowerCase(Locale.getDefault()).contains(filter)) {
                    mSongs.add(song);
                }
            }

        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.song_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        Song song = mSongs.get(holder.getAdapterPosition());

        String title = song.getSongTitle();

        // Track numbers follow the row position in the filtered list, so they restart from 1 and
        // change with the filter; three matches read 1, 2 and 3.
        String trackNumber = String.valueOf(position + 1);
        holder.track.setText(trackNumber);
        holder.title.setText(title);
        holder.duration.setText(Song.formatDuration(song.getSongDuration()));
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        final TextView track;
        final TextView title;
        final TextView duration;
        private boolean sSongLongPressed = false;

        SimpleViewHolder(View view) {
            super(view);
            track = view.findViewById(R.id.track);
            title = view.findViewById(R.id.title);
            duration = view.findViewById(R.id.duration);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is seen when the row is no longer bound to a position. The listener then
            // gets null and must handle it.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                mSongSelectedListener.onSongSelectedListenerClick(null);
            } else {
                Song song = mSongs.get(getAdapterPosition());
                mSongSelectedListener.onSongSelectedListenerClick(song);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long-press follows the same rule, passing null when the row has no position, and
            // always consumes the event.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                mSongSelectedListener.onSongSelectedListenerLongClick(null);
            } else {
                Song song = mSongs.get(getAdapterPosition());
                mSongSelectedListener.onSongSelectedListenerLongClick(song);
            }

            return true;
        }

    }
}
