/*
 * Full-width dialog that lists every song held by the application for picking several at once,
 * with a search box and a save button. onCreate sizes the window, clears each song's selected
 * flag, and attaches a SongsMultiSelectionAdapter built over the application's song list with this
 * dialog as its listener. Typing in the search box stores the text through setFilterString and
 * asks the adapter to refilter, while getFilterString returns that text and never null. The save
 * button calls the registered SongMultiSelectionDialogListener if one has been set.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.dialogs;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAApplication;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters.SongsMultiSelectionAdapter;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

/**
 * Dialog listing all songs for multi-selection, with a search filter and a save button.
 */
public class SongMultiSelectionDialog extends Dialog implements SongsMultiSelectionAdapter.SongsMultiSelectionListener {
    private AppCompatActivity activity;
    /**
     * Null until setSongSearchDialogListener is called; the save button does nothing while it
     * stays null.
     */
    private SongMultiSelectionDialogListener mListener=null;
    private String filterString;
    private SongsMultiSelectionAdapter mSongAdapter;

    public interface SongMultiSelectionDialogListener {
        public void onMultiSelectedSaveListenerClick(List<Song> songList);
    }

    public SongMultiSelectionDialog(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setSongSearchDialogListener(SongMultiSelectionDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle b) {
        setContentView(R.layout.song_multi_selection_dialog);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The window height is the display height in pixels less 30, so a 1920-pixel display gives
        // a 1890-pixel dialog; the width fills the parent.
        int height = size.y;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height-30);

        FAApplication faApplication = ((FAApplication)activity.getApplication());
        if (faApplication!=null) {

            // These are the application's own Song objects, so clearing the flag here makes each
            // opening of the dialog start with nothing selected.
            for(Song song : faApplication.getMusicPlayerParam().getSongList() ) {
                song.setSelected(false);
            }

            RecyclerView songSearchResults = findViewById(R.id.playlistSongs);
            songSearchResults.setLayoutManager(new LinearLayoutManager(activity));
            // The adapter is created only here, so setFilterString can run only after onCreate and
            // only when an FAApplication was found.
            mSongAdapter = new SongsMultiSelectionAdapter(activity, this, faApplication.getMusicPlayerParam().getSongList());
            songSearchResults.setAdapter(mSongAdapter);
        }

        SearchView textSearch=findViewById(R.id.textSearch);
        textSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change of text refilters at once; returning false leaves the SearchView's
                // default handling in place.
                setFilterString(s);
                return false;
            }
        });

        ImageView imageViewSave = findViewById(R.id.imageViewSave);
        imageViewSave.setOnClickListener(imageSaveOnClickListener);
    }

    public void setFilterString(String filterString) {
        // Null is stored as the empty string, matching what getFilterString returns.
        this.filterString = filterString==null ? "" : filterString;
        mSongAdapter.filter();
    }

    public String getFilterString(){
        return this.filterString==null ? "" : this.filterString;
    }

    private void closeDialog() {
        this.dismiss();
    }

    View.OnClickListener imageSaveOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Passes null, not a list, so the listener receives no songs from this call.
            if (mListener!=null)
                mListener.onMultiSelectedSaveListenerClick(null);

        }
    };

    @Override
    public void onSongSelectedListenerClick(Song song) {

    }

    @Override
    public void onSongSelectedListenerLongClick(Song song) {

    }

    @Override
    public void onStop() {

    }
}
