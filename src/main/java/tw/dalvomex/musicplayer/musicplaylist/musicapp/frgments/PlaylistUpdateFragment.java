/*
 * Lets the user create or edit one playlist: rename it, reorder songs by drag, add songs from a
 * multi-selection dialog and remove one on long press. It can also save the playlist to the
 * application's playlist list or delete it from that list. initialFirstParameter must run before
 * onCreateView, because view creation reads mPlaylist right away. Every change goes to mPlaylist's
 * song list, and the adapter is then refreshed through notifyItemMoved or swapSongs. Save, delete
 * and close each end by swapping a new SongPlaylistFragment into R.id.frameLayout.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAApplication;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAParam;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.MainFragmentActivity;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters.SongsAdapter;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.dialogs.SongMultiSelectionDialog;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

/**
 * Acts as the SongsAdapter's row listener, so taps and long presses on playlist rows come back to
 * this fragment.
 */
public class PlaylistUpdateFragment extends Fragment implements SongsAdapter.SongSelectedListener {
    public static final int FUNCTION_CUTTER = 80;
    public static final int FUNCTION_RINGTONES = 81;
    protected AppCompatActivity activity;
    private SongsAdapter mSongsAdapter;
    /**
     * The playlist being edited: a caller's instance, or a fresh one made by initialFirstParameter
     * when it gets null.
     */
    Playlist mPlaylist;
    /**
     * True when mPlaylist was created here; then saving appends it to the application's playlist
     * list and the title reads as "new". An edited playlist is assumed to be in that list already.
     */
    private boolean newPlaylistFlag = true;
    private String filterString;
    private int actionFunction;
    /**
     * Reset in onCreate and set on the first onCreateView, so the adapter, touch helper and add
     * button are wired once per fragment instance.
     */
    private boolean firstRunFlag; // worker flag
    private View xView;

    public void setActionFunction(int actionFunction) {
        this.actionFunction = actionFunction;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }

        if (activity == null && this.getActivity() instanceof AppCompatActivity) {
            activity = (AppCompatActivity) this.getActivity();
        }
        if (activity != null && activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).disableMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.firstRunFlag = false; // flag 初始狀態
    }

    /**
     * first parameters
     * @param playlist
     */
    public void initialFirstParameter(Playlist playlist){
        newPlaylistFlag = false;
        mPlaylist = playlist;

        if (playlist == null) {
            newPlaylistFlag = true;
            mPlaylist = new Playlist();
            // The id is wall-clock seconds, e.g. 5,432,100 ms gives 5432, so two new playlists
            // made within the same second get the same id.
            mPlaylist.setId((int) (System.currentTimeMillis() / 1000));
            mPlaylist.setPlaylistTypePlaylist();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        xView = inflater.inflate(R.layout.playlist_update_fragment, container, false);

        // Only the first inflation for this instance sets up the list; the name, title and button
        // code below runs on every inflation.
        if (!firstRunFlag) {
            firstRunFlag = true;

            RecyclerView songSearchListView = xView.findViewById(R.id.rvSongList);
            songSearchListView.setLayoutManager(new LinearLayoutManager(activity));

            // The adapter gets mPlaylist's song list, so any later change to that list needs a
            // notify or swapSongs call to show.
            mSongsAdapter = new SongsAdapter(activity, this, mPlaylist.getSongs());
            songSearchListView.setAdapter(mSongsAdapter);
            // Attaches the drag-to-reorder callback defined below to the song list.
            new ItemTouchHelper(_ithCallback).attachToRecyclerView(songSearchListView);

            xView.findViewById(R.id.imageAdd).setOnClickListener((view) -> onImageAddClick(view));
        }


        EditText editText = xView.findViewById(R.id.editPlaylistName);
        // An empty or null name is replaced by the default new-playlist title, so the name field
        // always shows text.
        if (mPlaylist.getPlaylistName() == null || mPlaylist.getPlaylistName().length() == 0) {
            mPlaylist.setPlaylistName(activity.getString(R.string.text_playlist_new_title));
        }
        if (editText != null) {
            editText.setText(mPlaylist.getPlaylistName());
        }

        // title
        TextView textTitle =xView.findViewById( R.id.textTitle);
        if( textTitle != null ) {
            // The header is chosen by newPlaylistFlag, not by the name: an edited playlist shows
            // the update title even if its name is the default.
            if( newPlaylistFlag) textTitle.setText(activity.getString(R.string.text_playlist_new_title));
            else textTitle.setText(activity.getString(R.string.text_playlist_update_title));
        }

        ImageView imageTitle = xView.findViewById( R.id.imageTitle);

        Button btnSave = xView.findViewById( R.id.btnSave);
        Button btnDelete = xView.findViewById( R.id.btnDelete);
        Button btnClose = xView.findViewById( R.id.btnClose);
        // Save, delete and close all leave this screen through a fragment replace; only save and
        // delete change the stored playlists.
        btnSave.setOnClickListener(btnSaveOnClickListener);
        btnDelete.setOnClickListener(btnDeleteOnClickListener);
        btnClose.setOnClickListener(btnCloseOnClickListener);
        return xView;
    }

    @Override
    public void onResume() {
        super.onResume();

        FAApplication contextApp = ((FAApplication) activity.getApplication());
        if (contextApp == null) {
            return;
        }
    }

    @Override
    public void onSongSelectedListenerClick(Song song) {
        if( song == null) Log.v(FAParam.TAG,"no song select may be add song");
        else Log.v(FAParam.TAG,song.getSongTitle());
    }

    @Override
    public void onSongSelectedListenerLongClick(Song song) {
        if ( song != null) {
            showSongRemoveDialog(song);
        }
    }

    /**
     * Drag-only touch handling: rows can be moved in any direction and the list is reordered in
     * step, while swiping does nothing.
     */
    ItemTouchHelper.Callback _ithCallback = new ItemTouchHelper.Callback() {
        // Each call swaps the two positions in the playlist list and then tells the adapter.
        // Dragging a row from 0 to 2 arrives as two calls, (0,1) and then (1,2), which together
        // move it to the end.
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // get the viewHolder's and target's positions in your adapter data, swap them
            Collections.swap(mPlaylist.getSongs(), source.getAdapterPosition(), target.getAdapterPosition());
            // and notify the adapter that its dataset has changed
            mSongsAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            // Returning true accepts every move, so ItemTouchHelper keeps the dragged row in its
            // new slot.
            return true;
        }
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only drag flags are built, for all four directions; with no swipe flags, onSwiped is
            // never reached.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.END |
                    ItemTouchHelper.UP | ItemTouchHelper.START | ItemTouchHelper.DOWN);
        }

        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {  }
    };

    /**
     * Opens the multi-selection dialog. On save, the picked songs are added to mPlaylist, the list
     * is refreshed and the dialog closes.
     */
    private void onImageAddClick(View view ) {
        final SongMultiSelectionDialog songSearchDialog = new SongMultiSelectionDialog(activity);
        songSearchDialog.setSongSearchDialogListener(new SongMultiSelectionDialog.SongMultiSelectionDialogListener() {
            @Override
            public void onMultiSelectedSaveListenerClick(List<Song> songs) {
                FAApplication contextApp = ((FAApplication) activity.getApplication());
                if (contextApp != null) {
                    // The callback ignores the list it is given and scans the application's full
                    // song list for entries marked selected.
                    for ( Song song: contextApp.getMusicPlayerParam().getSongList()) {
                        if (song.isSelected()) {
                            mPlaylist.addSong(song);
                            // Clears the mark after adding, so the next dialog starts with nothing
                            // selected. Songs already in the playlist are added again if picked
                            // again.
                            song.setSelected( false);
                        }
                    }
                }
                // Hands the updated list back to the adapter so the new rows appear.
                mSongsAdapter.swapSongs(mPlaylist.getSongs());
                songSearchDialog.dismiss();
            }
        });
        songSearchDialog.show();

    }

    /**
     * Saves the playlist only when the name field is non-empty. A blank name shows a prompt dialog
     * and stays on this screen.
     */
    View.OnClickListener btnSaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAApplication contextApp = ((FAApplication) activity.getApplication());
            if (contextApp == null) {
                return;
            }

            EditText editText = xView.findViewById(R.id.editPlaylistName);
            if( editText == null || editText.getText().toString() == null || editText.getText().toString().length() == 0) {
                showMessageDialog( activity.getString(R.string.msg_playlist_playlist_name_input));
                return;
            }
            // The typed name is copied onto mPlaylist only at save time; closing without saving
            // leaves the old name on the object.
            mPlaylist.setPlaylistName( editText.getText().toString());

            // Only a new playlist is appended; an edited one is assumed to be in the list already,
            // so it is not added twice.
            if( newPlaylistFlag) contextApp.getMusicPlayerParam().getPlaylistList().add(mPlaylist);
            // Writes the whole playlist list, including this change, to storage.
            contextApp.getMusicPlayerParam().savePlaylistWithJSON();

            final SongPlaylistFragment newFragment = new SongPlaylistFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the switch go through even if the activity has already
            // saved its state, at the cost of that transaction being lost on restore.
            transaction.replace(R.id.frameLayout, newFragment,FAParam.TAG_FRAGMENT);
            // Commit the transaction
            transaction.commitAllowingStateLoss();
        }
    };

    /**
     * Delete asks first; the removal itself happens in showPlaylistDeleteDialog.
     */
    View.OnClickListener btnDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPlaylistDeleteDialog();
        }
    };


    /**
     * Leaves without saving. Reordering and adding or removing songs has already changed
     * mPlaylist's list in memory.
     */
    View.OnClickListener btnCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SongPlaylistFragment newFragment = new SongPlaylistFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, newFragment,FAParam.TAG_FRAGMENT);
            // Commit the transaction
            transaction.commitAllowingStateLoss();
        }
    };


    /*
     *
     * utility function
     **/
    private void showSongRemoveDialog(Song song) {
        // Confirms removing one song. The positive button only closes; the negative button does
        // the removal.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage( activity.getString(R.string.msg_playlist_remove_song));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so back or an outside touch can't close it; one of the two buttons must
        // be pressed.
        builder.setCancelable(false);
        //設定正面按鈕
        builder.setPositiveButton(activity.getString(R.string.btn_close), (dialog,which)->{
            dialog.dismiss();
        } );
        //設定負面按鈕
        builder.setNegativeButton(activity.getString(R.string.btn_remove), (dialog,which)->{
            // Removes at most one entry, the first whose path matches, then refreshes the adapter.
            for ( int index = 0; index < mPlaylist.getSongs().size(); index++) {
                Song item = mPlaylist.getSongs().get(index);
                if ( item != null && song.getSongPath() == item.getSongPath()) {
                    mPlaylist.getSongs().remove(index);
                    break;
                }
            }
            mSongsAdapter.swapSongs(mPlaylist.getSongs());
            dialog.dismiss();
        });

        // Skips showing a dialog while the activity is finishing, since it would have no live
        // window to attach to.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons exist only once the dialog is shown, so they are styled after show(). The
        // positive button gets a 28 px left margin to space it from the negative one.
        Button mCancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        mCancelButton.setTextColor(Color.BLACK);
        mCancelButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
        Button mPostiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        mPostiveButton.setTextColor(Color.BLACK);
        mPostiveButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.setMargins(28,0,0,0);
        mPostiveButton.setLayoutParams(positiveButtonLL);    }


    /**
     * Confirms deleting the whole playlist. On confirm, it is removed from the application's list,
     * the list is saved, and the app returns to the playlist screen.
     */
    private void showPlaylistDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage( activity.getString(R.string.msg_playlist_remove_song));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        //設定正面按鈕
        builder.setPositiveButton(activity.getString(R.string.btn_close), (dialog,which)->{
            dialog.dismiss();
        } );
        //設定負面按鈕
        builder.setNegativeButton(activity.getString(R.string.btn_delete), (dialog,which)->{
            // The dialog is dismissed before the removal runs, so it is already closed if the
            // application object is null and the method returns early.
            dialog.dismiss();
            FAApplication contextApp = ((FAApplication) activity.getApplication());
            if (contextApp == null) {
                return;
            }
            // For a new playlist that was never saved, this remove finds nothing, and the save
            // writes the list unchanged.
            contextApp.getMusicPlayerParam().getPlaylistList().remove( mPlaylist);
            contextApp.getMusicPlayerParam().savePlaylistWithJSON();

            final SongPlaylistFragment newFragment = new SongPlaylistFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, newFragment,FAParam.TAG_FRAGMENT);
            // Commit the transaction
            transaction.commitAllowingStateLoss();
        });

        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        Button mCancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        mCancelButton.setTextColor(Color.BLACK);
        mCancelButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
        Button mPostiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        mPostiveButton.setTextColor(Color.BLACK);
        mPostiveButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.setMargins(28,0,0,0);
        mPostiveButton.setLayoutParams(positiveButtonLL);
    }



    /**
     * Shows a single-button notice used for validation messages; the button only dismisses it.
     */
    private void showMessageDialog(String msg ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        //設定正面按鈕
        builder.setPositiveButton(R.string.btn_close, (dialog,which)->{
            dialog.dismiss();
        } );

        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = builder.create();
        dialog.show();

        //自訂按鈕顏色
        Button mPostiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        mPostiveButton.setTextColor(Color.BLACK);
        mPostiveButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
    }

    /* filter service */
    public void setFilterString(String filterString) {
        // Null is stored as an empty string, so getFilterString never returns null. The adapter
        // must already exist, so this needs the view to have been created.
        if (filterString == null) {
            this.filterString = "";
        } else {
            this.filterString = filterString;
        }
        mSongsAdapter.filter();
    }

    public String getFilterString() {
        if (filterString == null) {
            return "";
        } else {
            return filterString;
        }
    }



}
