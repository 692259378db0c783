/*
 * Shows songs with checkboxes for picking several at once, narrowed by a search string. As in the
 * plain song list, tempSongs holds the full list and mSongs the shown subset, which filter()
 * rebuilds. Selection state lives on each Song object, so it survives refiltering and rebinding.
 * Checked songs stay in the shown subset even when their titles don't match, and getSongs hands
 * out that subset.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class SongsMultiSelectionAdapter extends RecyclerView.Adapter<SongsMultiSelectionAdapter.SimpleViewHolder>{

    private List<Song> mSongs;
    private List<Song> tempSongs;
    private final Context mContext;
    private final SongsMultiSelectionListener mSongSelectedListener;

    public interface SongsMultiSelectionListener {
        void onSongSelectedListenerClick(Song song);
        void onSongSelectedListenerLongClick(Song song);
    }

    public SongsMultiSelectionAdapter(Context context, SongsMultiSelectionListener songSelectedListener, List<Song> songs) {

        this.mContext = context;
        mSongs = new ArrayList<>();
        tempSongs = new ArrayList<>();
        tempSongs = songs;
        // Runs before the listener field is assigned, so the first pass shows every song.
        filter();
        mSongSelectedListener = songSelectedListener;

    }

    public void swapSongs(List<Song> songs) {
        tempSongs = songs;
        filter();
    }

    /**
     * Returns the live filtered list itself, which each filter() call clears and refills.
     */
    public List<Song> getSongs() {
        return mSongs;
    }

    public void filter() {

        String filter = "";
        if (mSongSelectedListener != null && mSongSelectedListener instanceof SongPlaylistFragment) {
            filter = ((SongPlaylistFragment)mSongSelectedListener).getFilterString();
        } else if (mSongSelectedListener != null && mSongSelectedListener instanceof SongMultiSelectionDialog) {
            filter = ((SongMultiSelectionDialog)mSongSelectedListener).getFilterString();
        }

        // The same case-insensitive substring match on titles as the plain song list; the search
        // text must not be null.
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
                }  else {
                    // Selected songs stay visible even when they don't match the filter
                    if (song.isSelected()) {
                        mSongs.add(song);
                    }
                }
            }

        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.song_multi_selection_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        Song song = mSongs.get(holder.getAdapterPosition());

        String title = song.getSongTitle();

        // Numbers follow the position in the filtered list, so selected songs kept without a match
        // are numbered among the matches.
        String trackNumber = String.valueOf(position + 1);
        holder.track.setText(trackNumber);
        holder.title.setText(title);
        holder.duration.setText(Song.formatDuration(song.getSongDuration()));

        // The old listener is removed before setChecked. On a recycled holder it still belongs to
        // the previous song and would otherwise copy this song's state onto it.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(song.isSelected());
        // The lambda captures the song from this bind, so toggling the box updates that Song
        // object directly.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            song.setSelected(isChecked);
        });

        // Tapping the title or the duration also toggles selection. Setting the checkbox
        // afterwards fires its listener, which writes the same value again.
        holder.title.setOnClickListener(view -> {
            if (song.isSelected()) {
                song.setSelected(false);
            } else {
                song.setSelected(true);
            }
            holder.checkBox.setChecked(song.isSelected());
        });

        holder.duration.setOnClickListener(view -> {
            if (song.isSelected()) {
                song.setSelected(false);
            } else {
                song.setSelected(true);
            }
            holder.checkBox.setChecked(song.isSelected());
        });

    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        final TextView track;
        final TextView title;
        final TextView duration;
        final CheckBox checkBox;
        private boolean sSongLongPressed = false;

        /**
         * No row-level click or long-click listener is set here, so selection happens only through
         * the checkbox, the title and the duration.
         */
        SimpleViewHolder(View view) {
            super(view);
            track = view.findViewById(R.id.track);
            title = view.findViewById(R.id.title);
            duration = view.findViewById(R.id.duration);
            checkBox = view.findViewById(R.id.checkBoxSelected);

        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {

            return true;
        }

    }
}
