/*
 * Lists playlists as rows of titles in a RecyclerView and reports a tapped row to a listener. Each
 * row shows only the playlist name. A tap looks up the playlist at the row's current adapter
 * position in the shared list and passes it on with newAdd set to false.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;

public class PlaylistNewAddAdapter extends RecyclerView.Adapter<PlaylistNewAddAdapter.SimpleViewHolder> {

    private final Context mContext;
    private List<Playlist> mPlaylistList;
    private final PlaylistNewAddListener mPlaylistNewAddListener;

    public interface PlaylistNewAddListener {
        void onPlaylistNewAdd(boolean newAdd, Playlist playlist);
    }

    /**
     * The list is kept by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    public PlaylistNewAddAdapter(Context context, PlaylistNewAddListener listener, List<Playlist> playlistList) {
        mContext = context;
        mPlaylistList = playlistList;
        mPlaylistNewAddListener = listener;
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView textTitle;
        private boolean sSongLongPressed = false;

        SimpleViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's live adapter position is read at tap time, not captured at bind time, so
            // the lookup follows any inserts or removals the adapter was told about.
            Playlist playlist = mPlaylistList.get(getAdapterPosition());
            // Row taps always pass false for newAdd, together with the tapped playlist.
            mPlaylistNewAddListener.onPlaylistNewAdd(false, playlist);
        }

    }

    @NonNull
    @Override
    public PlaylistNewAddAdapter.SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.song_new_or_add_to_playlist_dialog_playlist_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistNewAddAdapter.SimpleViewHolder holder, final int position) {
        Playlist playlist = mPlaylistList.get(holder.getAdapterPosition());
        String title = playlist.getPlaylistName();
        holder.textTitle.setText(title);
    }

    @Override
    public int getItemCount() {
        return mPlaylistList.size();
    }

}
