/*
 * Shows playlists as selectable cards, keeps one of them selected, and tells the owning fragment
 * when the selection changes or a card is long-pressed. The constructor picks the starting
 * selection and reports it at once. A tap moves the selection by redrawing the old card and
 * stroking the new one. Binding redraws each card from scratch and re-marks the selected one by
 * name. The constructor, the tap handler and onBindViewHolder all write mSelectedPosition, so each
 * keeps it in step with mSelectedPlaylist.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAApplication;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.MusicPlayerParam;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.extras.Utils;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.PlayerAdapter;

public class PlaylistPlayAdapter extends RecyclerView.Adapter<PlaylistPlayAdapter.SimpleViewHolder>  {

    private final Context mContext;
    private MaterialCardView cardView;
    private List<Playlist> mPlaylistList;
    private final PlaylistSelectedListener mPlaylistSelectedListener;
    private final Fragment songPlaylistFragment;
    private final PlayerAdapter mPlayerAdapter;
    /**
     * Card background colour, applied on every bind; a change through setCardViewColor shows only
     * when cards are rebound.
     */
    private int mAccent;
    /**
     * The selected playlist and its adapter position; a tap compares against the position, and
     * that position is the card redrawn when the selection moves.
     */
    private Playlist mSelectedPlaylist;
    private int mSelectedPosition;

    public interface PlaylistSelectedListener {
        void onPlaylistOnClick(Playlist playlist);
        void onPlaylistOnLongClick(Playlist playlist);
    }

    /**
     * The fragment must implement PlaylistSelectedListener because it is cast to it. playlistList
     * must not be empty when no saved name matches, since the fallback takes its first entry.
     */
    public PlaylistPlayAdapter(Context context, Fragment fragment, PlayerAdapter playerAdapter, List<Playlist> playlistList, boolean addTracks, int color) {

        mContext = context;
        mPlayerAdapter = playerAdapter;
        mPlaylistList = playlistList;
        mAccent = color;
        songPlaylistFragment = fragment;
        mPlaylistSelectedListener = (PlaylistSelectedListener) fragment;

        // Restores the selection by comparing the saved last playlist name with each playlist
        // name; the first match wins, so duplicate names resolve to the earliest one.
        FAApplication application = (FAApplication)context.getApplicationContext();
        if (application != null && application.getMusicPlayerParam().getLastPlaylistName() != null) {
            for (int i = 0; i < mPlaylistList.size(); i++) {
                Playlist playlistX = mPlaylistList.get(i);
                if (playlistX.getPlaylistName().equals(application.getMusicPlayerParam().getLastPlaylistName())) {
                    mSelectedPlaylist = playlistX;
                    break;
                }
            }
        }
        if (mSelectedPlaylist == null) {
            mSelectedPlaylist = playlistList.get(0);
        }
        // The starting position comes from the playlist's own position value, not from the loop
        // index.
        mSelectedPosition = mSelectedPlaylist.getPosition();
        // The listener hears about the starting selection during construction, before any card is
        // bound.
        mPlaylistSelectedListener.onPlaylistOnClick(mSelectedPlaylist);
    }

    /**
     * Swaps in a new list, resets the selection to its first entry and reports it; the list must
     * not be empty. mSelectedPosition keeps its old value until the matching card is next bound.
     */
    public void changePlaylist(List<Playlist> sPlaylists) {
        mPlaylistList = sPlaylists;
        mSelectedPlaylist = sPlaylists.get(0);
        mPlaylistSelectedListener.onPlaylistOnClick(mSelectedPlaylist);
    }

    public void setCardViewColor(int color) {
        mAccent = color;
    }

    public Playlist getCurrentPlaylist(){
        return mSelectedPlaylist;
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final MaterialCardView container;
        final TextView title;
        final TextView count;
        final ImageView imageAdd;

        SimpleViewHolder(View view) {
            super(view);
            container = (MaterialCardView) view;
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            imageAdd = view.findViewById(R.id.imageAdd);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping the card that is already selected does nothing. For example, with the
            // selection at position 2, tapping position 0 redraws card 2, sets mSelectedPosition
            // to 0, strokes card 0 at once and reports playlist 0.
            if (getAdapterPosition() != mSelectedPosition) {

                // The rebind happens later. By then mSelectedPlaylist already points at the new
                // playlist, so the old card is drawn with a transparent stroke.
                notifyItemChanged(mSelectedPosition);
                mSelectedPosition = getAdapterPosition();
                Utils.setCardStroke(mContext, container, R.color.dark_gray);
                mSelectedPlaylist = mPlaylistList.get(getAdapterPosition());

                mPlaylistSelectedListener.onPlaylistOnClick(mSelectedPlaylist);

            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The first card ignores long-press but still returns true, which consumes the event
            // so no click follows.
            if (getAdapterPosition() == 0)
                return true;

            Playlist playlist = mPlaylistList.get(getAdapterPosition());
            mPlaylistSelectedListener.onPlaylistOnLongClick(playlist);

            return true;
        }
    }

    @NonNull
    @Override
    public PlaylistPlayAdapter.SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.song_playlist_fragment_playlist_item_content, parent, false);
        return  new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistPlayAdapter.SimpleViewHolder holder, int position) {
        Playlist playlist = mPlaylistList.get(holder.getAdapterPosition());

        String title = playlist.getPlaylistName();

        // Special playlist ids are shown with an icon instead of the title
        if (playlist.getId() == MusicPlayerParam.PLAYLIST_ID_ADD) {
            // Only the Add card hides the count as well; the other two keep the count beside the
            // icon.
            holder.title.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);

            holder.imageAdd.setVisibility(View.VISIBLE);
            holder.imageAdd.setImageDrawable(mContext.getDrawable(R.drawable.ic_add));
        } else if (playlist.getId() == MusicPlayerParam.PLAYLIST_ID_ALLSONGS) {
            holder.title.setVisibility(View.GONE);
            holder.count.setVisibility(View.VISIBLE);

            holder.imageAdd.setVisibility(View.VISIBLE);
            holder.imageAdd.setImageDrawable(mContext.getDrawable(R.drawable.ic_music));
        } else if (playlist.getId() == MusicPlayerParam.PLAYLIST_ID_RANDOM) {
            holder.title.setVisibility(View.GONE);
            holder.count.setVisibility(View.VISIBLE);

            holder.imageAdd.setVisibility(View.VISIBLE);
            holder.imageAdd.setImageDrawable(mContext.getDrawable(R.drawable.ic_shuffle));
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.count.setVisibility(View.VISIBLE);

            holder.imageAdd.setVisibility(View.GONE);
        }

        // The title is set even when it is hidden, and an empty name falls back to the
        // unknown-name string.
        holder.title.setText(title);
        if (title.length() == 0) {
            holder.title.setText(mContext.getString(R.string.text_unknow));
        }

        // The count is the number of songs in the playlist, shown as plain digits; on the Add card
        // it is set but hidden.
        int count = playlist.getSongs().size();
        holder.count.setText("" + count);
        holder.container.setCardBackgroundColor(mAccent);
        // Each bind clears the stroke first because the holder may be recycled from the selected
        // card; only the card whose name matches the selection gets the stroke back.
        holder.container.setStrokeColor(Color.TRANSPARENT);

        // Selection is matched by name, not by object identity. The match also refreshes
        // mSelectedPosition, so after changePlaylist the position catches up once the matching
        // card is bound.
        if (mSelectedPlaylist.getPlaylistName().equals(playlist.getPlaylistName())) {
            mSelectedPosition = holder.getAdapterPosition();
            Utils.setCardStroke(mContext, holder.container, R.color.dark_gray);
        }
    }

    @Override
    public int getItemCount() {
        return mPlaylistList.size();
    }

    /**
     * Looks up a playlist by name, and also by type when one is given. With no type, the first
     * name match is returned. With a type, a match on both name and type is preferred, then any
     * match on name alone. A null name or no match gives null. Example: searching for name A with
     * type T in [A/U, A/T] returns A/T, while type V returns A/U.
     */
    private Playlist findPlaylist(List<Playlist> sPlaylists, String find, String type) {

        if (find == null)
            return null;

        if (type == null || type.length() == 0) {
            for (Playlist playlist : sPlaylists) {
                if (playlist.getPlaylistName().equals(find))
                    return playlist;
            }
            return null;
        }

        for (Playlist playlist : sPlaylists) {
            if (playlist.getPlaylistName() != null && playlist.getPlaylistType() != null &&
                    playlist.getPlaylistName().equals(find)  && playlist.getPlaylistType().equals(type))
                return playlist;
        }

        for (Playlist playlist : sPlaylists) {
            if (playlist.getPlaylistName().equals(find))
                return playlist;
        }

        return null;
    }

}
