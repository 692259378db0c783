/*
 * Search screen shell: it records the host activity, inflates the search layout and keeps a filter
 * string. onResume shows a toast when the activity's application object is null.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAApplication;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters.SongsPlayAdapter;

public class SearchFragment extends Fragment {

    public static final int FUNCTION_CUTTER = 80;
    public static final int FUNCTION_RINGTONES = 81;
    protected AppCompatActivity activity;
    private SongsPlayAdapter mSongsPlayAdapter;
    /**
     * Holds the current query; null is normalized to "" by both the setter and the getter.
     */
    private String filterString;
    private int actionFunction;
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        xView = inflater.inflate(R.layout.search_fragment, container, false);


        return xView;
    }

    @Override
    public void onResume() {
        super.onResume();

        FAApplication contextApp = ((FAApplication) activity.getApplication());
        if (contextApp == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_error_no_music), Toast.LENGTH_SHORT).show();
            return;
        }
    }


    /* filter service */
    public void setFilterString(String filterString) {
        if (filterString == null) {
            this.filterString = "";
        } else {
            this.filterString = filterString;
        }
        // Filtering is skipped while no adapter is set, so the string can be set before or without
        // a list.
        if (mSongsPlayAdapter != null) {
            mSongsPlayAdapter.filter();
        }
    }

    /**
     * Returns "" instead of null, so callers can use the result without a null check.
     */
    public String getFilterString() {
        if (filterString == null) {
            return "";
        } else {
            return filterString;
        }
    }



}
