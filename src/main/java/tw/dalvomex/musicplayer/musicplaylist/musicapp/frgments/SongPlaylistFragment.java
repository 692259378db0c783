/*
 * Shows the music browser and player screen: a horizontal row of playlists (user playlists,
 * folders, artists or albums), the songs of the chosen entry, and a control bar with seek bar,
 * play/pause, previous, next, shuffle and repeat. The fragment binds to MusicService in
 * onCreateView. Once connected, it takes the service's player adapter and notification manager,
 * registers a PlaybackListener and loads the lists from the application-wide MusicPlayerParam.
 * Taps on playlists and songs come back through the two adapter listener interfaces, and playback
 * events come back through PlaybackListener to redraw the seek bar, play icon and notification.
 * Song menu actions run through dialogs, and permission results return through
 * onPermissionActivityResult.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.RecoverableSecurityException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAApplication;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAParam;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.MainFragmentActivity;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.MusicPlayerParam;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters.PlaylistNewAddAdapter;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters.PlaylistPlayAdapter;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.adapters.SongsPlayAdapter;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.extras.Utils;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.EqualizerUtils;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.MusicNotificationManager;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.MusicService;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.PlaybackInfoListener;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.playback.PlayerAdapter;

/**
 * Implements both adapter callbacks, so the song list and the playlist row report taps, long
 * presses and menu requests straight to this fragment instead of to the host activity.
 */
public class SongPlaylistFragment extends Fragment implements SongsPlayAdapter.SongSelectedListener
                                                        , PlaylistPlayAdapter.PlaylistSelectedListener{

    /**
     * Host activity, set in onAttach. Almost every method dereferences it, including onCreate, so
     * it has to be set before any other lifecycle step runs.
     */
    protected AppCompatActivity activity;
    /**
     * Root view inflated in onCreateView. All later findViewById lookups for buttons, labels and
     * mode highlights go through it rather than through the activity.
     */
    private View xView;

    /**
     * Reset to false on every service connection. The first onSongSelected after that reads the
     * sleep timer from preferences and sets it to true, so later taps skip the preference read.
     */
    private boolean firstPlay;
    /**
     * sThemeInverted chooses between the normal and inverted color resources and is flipped by
     * switchTheme. runOnceFlag makes onCreateView look up views, wire listeners and bind the
     * service only the first time it runs for this instance.
     */
    private boolean sThemeInverted, runOnceFlag, runAfterOnceFlag;
    /**
     * Holds a color resource id, not a color value. It is resolved with Utils.getColorFromResource
     * wherever a color is needed, and the same id is handed to the notification manager on
     * connection.
     */
    private int mAccent;
    /**
     * Set as soon as bindService is requested, so doUnbindService unbinds exactly once and skips
     * the call when no bind was made.
     */
    private boolean sBound;
    /**
     * Wall-clock time in milliseconds at which the sleep timer is due, or 0 for none. For example,
     * a stored 30 minutes taken at time T gives T + 1,800,000.
     */
    private long sleepPlayTime;
    /**
     * Song waiting for a permission result under either permission request code.
     */
    private Song tempSong;

    //UI Control Variable
    private List<Playlist> mPlaylistList;
    /**
     * The list last taken from the songs adapter in onPlaylistOnClick. The drag callback swaps
     * entries in it, so it must be refreshed after every swapSongs call.
     */
    private List<Song> mPlaylistSongs;
    /**
     * Playlist row adapter, created in setPlaylistDetails after the service connects. Shuffle,
     * drag, delete and play handlers read its current playlist, so they expect it to exist.
     */
    PlaylistPlayAdapter mPlaylistAdapter;
    /**
     * Created on the first playlist tap and reused afterwards through swapSongs. It is null until
     * a playlist has been chosen, which is why several callers check it first.
     */
    SongsPlayAdapter mSongsAdapter;

    //Seek Bar UI
    private SeekBar mSeekBarAudio;
    private TextView mDuration;  //Music total duration
    private TextView mSongPosition;             //current postion
    /**
     * While true, position updates from the player do not move the seek bar, so the thumb stays
     * where the user is dragging it.
     */
    private boolean mUserIsSeeking = false;     //User post the postion

    private TextView mPlayingSong, mPlayingAlbum;
    /**
     * Set by a long press on the player info to start the title marquee. The next release, move or
     * outside touch clears it and stops the marquee.
     */
    private boolean sPlayerInfoLongPressed = false;
    private LinearLayout mControlsContainer;
    private View mPlayerInfoView;

    //Discography Discriptions Area using variable
    private TextView mSelectedDiscographyDisc;      //Desription panel of playlist or folder
    private TextView mSelectedDiscographyDiscYear;  //desription panel of track year.

    //Recyle View
    private RecyclerView mPlaylistRecyclerView;
    private RecyclerView mSongsRecyclerView;
    private LinearLayoutManager mAlbumsLayoutManager;
    private LinearLayoutManager mSongsLayoutManager;

    //Play Tool Control
    private MusicService mMusicService;
    /**
     * Player facade from the bound service, null until onServiceConnected. Handlers that call it
     * without a null check need the service to be connected first.
     */
    private PlayerAdapter mPlayerAdapter;
    private MusicNotificationManager mMusicNotificationManager;
    /**
     * Created and registered once per connection cycle, only when null. onDestroy clears it, so a
     * later connection registers a fresh listener.
     */
    private PlaybackListener mPlaybackListener;
    /**
     * Uri that another app asked this screen to open. setPlaylistDetails plays it and then sets it
     * back to null, so it is attempted once.
     */
    private Uri defaultOpenUri;
    /**
     * Search text, first taken from the main activity in onAttach. getFilterString turns a null
     * value into an empty string for readers.
     */
    private String filterString;

    /**
     * The Uri is read only when setPlaylistDetails runs, which happens after the service connects,
     * so it has to be set before then to take effect.
     */
    public void setDefaultOpenUri(Uri defaultOpenUri){
        this.defaultOpenUri = defaultOpenUri;
    }

    // get forwarder from main fragment
    public void onPermissionActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(FAParam.TAG,"fragment get forwarder :" + requestCode);
        // The request codes must match those passed in the song menu: the write-settings one to
        // startActivityForResult, the Android Q write one to startIntentSenderForResult.
        // resultCode is not read. Each
        // branch checks access again itself, and a null tempSong means there is nothing to resume.
        if (requestCode == FAParam.REQUEST_WRITE_SETTINGS_PERMISSION) {
            //write permission check
            if (tempSong != null) {
                // Write-settings access is checked again because the user can come back from the
                // settings screen without granting it. In that case nothing happens and tempSong
                // stays set.
                if (Settings.System.canWrite(activity)) {
                    showSongSetRingtoneDialog(tempSong);
                }
            }
        }
        else if (requestCode == FAParam.REQUEST_ANDROID_Q_WRITE_PERMISSION) {
            //Delete permission check
            if (tempSong != null) {
                // The MediaStore item URI is rebuilt from the song id. For example, id 42 gives
                // the external audio content URI with /42 appended, the same URI that the delete
                // menu probed.
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        tempSong.getSongID() );

                if(contentUri != null) {
                    try {
                        Log.v(FAParam.TAG,"allow write premission");
                        // Opening in write-append mode and closing at once only tests that write
                        // access was granted. If the open throws, the empty catch ends the flow
                        // and no delete dialog is shown.
                        OutputStream writeOutputStream = activity.getContentResolver().openOutputStream(contentUri, "wa");
                        if (writeOutputStream != null) {
                            writeOutputStream.close();
                        }

                        showSongDeleteDialog(tempSong);

                    }catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Prefers the attached context as the activity and falls back to getActivity() when the
     * context is not an AppCompatActivity. Only the main activity gets its menu enabled and
     * supplies the initial search text.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }

        // This fallback runs only when the context check above left the activity unset.
        if (activity == null && getActivity() instanceof AppCompatActivity) {
            activity = (AppCompatActivity) getActivity();
        }

        if (activity != null) {
            if (activity instanceof  MainFragmentActivity) {
                ((MainFragmentActivity) activity).enableMenu();
                filterString = ((MainFragmentActivity) activity).getSearchViewText();
            }
        }
    }

    /**
     * Runs after onAttach, so the activity is available for the saved theme check. The accent
     * starts as the normal body color and switches to the inverted one when the saved theme is
     * inverted.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Utils.isThemeInverted reads the saved theme choice, and switchTheme later flips this
        // flag and stores it back through Utils.invertTheme.
        sThemeInverted = Utils.isThemeInverted(activity);
        mAccent = R.color.background_body;
        if (sThemeInverted) {
            mAccent = R.color.background_body_invert;
        }
        runOnceFlag = false;
        runAfterOnceFlag = false;
        sleepPlayTime = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // A layout is inflated on every call, but the setup steps below run only once because
        // runOnceFlag stays true. Their order matters: getViews fills the fields that the later
        // steps use, and the service is bound last, so onServiceConnected finds every view ready.
        xView = inflater.inflate(R.layout.song_playlist_fragment, container, false);

        if (runOnceFlag == false) {
            runOnceFlag = true;
            getViews();
            initPlayControlPanelOnClick();
            initializeSettings();
            setupViewParams();
            initializeSeekBar();

            //
            // Bind the music service to activity
            //
            doBindService();
        }

        return xView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the resume to the player only after the service has connected and a media
        // player exists. Otherwise there is nothing to resume.
        if (mPlayerAdapter != null) {
            if (mPlayerAdapter.isMediaPlayer()) {
                mPlayerAdapter.onResumeActivity();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPlayerAdapter != null) {
            if (mPlayerAdapter.isMediaPlayer()) {
                mPlayerAdapter.onPauseActivity();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The listener reference is dropped before unbinding. The service itself keeps running
        // after the unbind, because doBindService also started it with startService.
        super.onDestroy();

        mPlaybackListener = null;
        doUnbindService();
    }

    //
    // MusicServiceConnection the bind class
    //
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Runs on the main thread after the bind request. From here on, mPlayerAdapter and
            // mMusicNotificationManager can be used, and firstPlay is reset, so the next song tap
            // reads the sleep timer again.
            mMusicService = ((MusicService.LocalBinder) iBinder).getInstance();
            mPlayerAdapter = mMusicService.getMediaPlayerHolder();
            mMusicNotificationManager = mMusicService.getMusicNotificationManager();
            mMusicNotificationManager.setAccentColor(mAccent);
            firstPlay = false;

            // The listener is created only if none exists, so the fragment registers at most one
            // PlaybackListener between onDestroy calls.
            if (mPlaybackListener == null) {
                mPlaybackListener = new PlaybackListener();
                mPlayerAdapter.setPlaybackInfoListener(mPlaybackListener);
            }

            // Set the current playlist.
            initPlaylistSongs();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the service reference is cleared. mPlayerAdapter and the notification manager
            // keep their last references.
            mMusicService = null;
        }
    };

    //
    // getViews all views using variable
    //
    private void getViews() {

        // Must run before the other setup steps, because setupPlayerInfoTouchBehaviour,
        // setupViewParams and initializeSeekBar all use the fields filled here.
        mControlsContainer = xView.findViewById(R.id.controls_container);
        xView.findViewById(R.id.context_view).setBackgroundColor(
                Utils.getColorFromResource(activity, mAccent, R.color.background_body));

        mPlayerInfoView = xView.findViewById(R.id.player_info);
        mPlayingSong = xView.findViewById(R.id.playing_song);
        mPlayingAlbum = xView.findViewById(R.id.playing_album);
        // The touch behaviour is attached here, right after mPlayerInfoView and both title labels
        // have been found, since its listeners use all three.
        setupPlayerInfoTouchBehaviour();
        mSeekBarAudio = xView.findViewById(R.id.seekTo);

        mDuration = xView.findViewById(R.id.duration);
        mSongPosition = xView.findViewById(R.id.song_position);

        mSelectedDiscographyDisc = xView.findViewById(R.id.selected_disc);
        mPlaylistRecyclerView = xView.findViewById(R.id.recyleViewPlaylist);
        mSongsRecyclerView = xView.findViewById(R.id.songs_rv);
    }

    /**
     * A long press selects the song and album labels, which starts their marquee scrolling. The
     * touch listener below stops it again, so the marquee lasts only while the press is held.
     */
    private void setupPlayerInfoTouchBehaviour() {
        mPlayerInfoView.setOnLongClickListener(view -> {
            if (!sPlayerInfoLongPressed) {
                //Marquee SongTitle
                mPlayingSong.setSelected(true);
                //Marquee SongStyle
                mPlayingAlbum.setSelected(true);
                //Flag
                sPlayerInfoLongPressed = true;
            }
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            return true;
        });

        mPlayerInfoView.setOnTouchListener((view, motionEvent) -> {
            // Any move or outside touch stops the marquee even without a long press. A finger lift
            // stops it only after a long press. Returning false lets the long click detection
            // still see every event.
            if ((sPlayerInfoLongPressed && motionEvent.getAction() == MotionEvent.ACTION_UP)
                    || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE
                    || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                mPlayingSong.setSelected(false);
                mPlayingAlbum.setSelected(false);
                sPlayerInfoLongPressed = false;
            }
            return false;
        });
    }

    //
    // Keep the song list above the controls once the layout is done
    //
    private void setupViewParams() {

        // The control bar's height is known only after layout, so a one-shot global layout
        // listener reads it and uses it as the song list's bottom margin. For example, a 180 px
        // control bar gives a 180 px margin, keeping the last row clear of the controls.
        mControlsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int contHeight = mControlsContainer.getHeight();

                // Add bottom margin to recycler-view
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSongsRecyclerView.getLayoutParams();

                params.bottomMargin = contHeight;

                // Remove the layout listener once the layout has completed.
                mControlsContainer.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Shuffle and play songs
     */
    public void shuffleSongs(View view) {

        // Public and taking a View, so the shuffle button's click listener can call it directly.
        FAApplication app = (FAApplication) activity.getApplication();

        if (app != null) {
            // An empty global song list shows the closing dialog but does not return, so the
            // shuffle below still runs on the current playlist.
            if (app.getMusicPlayerParam().getSongList().size() == 0) {
                showMessageAndFinish(activity.getString(R.string.msg_error_no_music));
            }
        }

        // The list returned by getSongs is shuffled in place, and the same Playlist is swapped
        // into the adapter. The random playlist is first refilled from the global song list. A
        // PLAYLISTs list with any other id is saved, so the new order persists. Playback starts at
        // the first song after the shuffle.
        Playlist p = mPlaylistAdapter.getCurrentPlaylist();

        //check playlist is folder or user define
        List<Song> sl = p.getSongs();
        // The random playlist is refilled from the global song list first, so each shuffle starts
        // from every known song rather than the earlier random order.
        if (app != null) {
            if (p.getId() == MusicPlayerParam.PLAYLIST_ID_RANDOM) {
                sl.clear();
                for (Song s : app.getMusicPlayerParam().getSongList()) {
                    sl.add(s);
                }
            }
        }

        // Collections.shuffle reorders the playlist's own list in place, so the Playlist object
        // now holds the new order.
        Collections.shuffle(sl);

        // Only saved user-type playlists other than the random one are written to JSON. Folder,
        // artist and album lists are reshuffled in memory only.
        if (p.getId() != MusicPlayerParam.PLAYLIST_ID_RANDOM) {
            if (p.getPlaylistType().equals(MusicPlayerParam.PLAY_TYPE_PLAYLIST)) {
                if (app != null) {
                    app.getMusicPlayerParam().savePlaylistWithJSON();
                }
            }
        }

        // Swapping after the shuffle makes the song list show the new order before playback
        // starts.
        mSongsAdapter.swapSongs(p);

        // Enabled here because the seek bar is disabled while no media player exists, as set in
        // restorePlayerStatus.
        if (!mSeekBarAudio.isEnabled()) {
            mSeekBarAudio.setEnabled(true);
        }

        if (mSongsAdapter != null) {
            if (mSongsAdapter.getSongs().size() > 0) {
                // The player gets the adapter's list as its queue and the current playlist as its
                // context, so the first entry of the shuffled order plays first.
                mPlayerAdapter.setCurrentSong(mSongsAdapter.getSongs().get(0), mSongsAdapter.getSongs(),p);
                mPlayerAdapter.musicPlay(mSongsAdapter.getSongs().get(0));
            }
        }
    }

    //
    // Initialize music seekbar top
    //
    private void initializeSeekBar() {
        // A seek happens only when the finger is lifted. Progress changes record the chosen
        // position and update the time label, and onStopTrackingTouch passes that position to the
        // player.
        mSeekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Captured when the listener is created, so the label's original color can be restored
            // after a drag tints it with the accent color.
            final int currentPositionColor = mSongPosition.getCurrentTextColor();
            int userSelectedPosition = 0;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mUserIsSeeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags change the target position. Progress set by the playback
                    // listener just redraws the time label.
                    userSelectedPosition = progress;

                    mSongPosition.setTextColor(Utils.getColorFromResource(
                            activity, mAccent, R.color.background_body));
                }

                // The label follows every progress change, whether from the user or from playback,
                // formatted with the same helper used for durations.
                mSongPosition.setText(Song.formatDuration(progress));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mUserIsSeeking) {
                    mSongPosition.setTextColor(currentPositionColor);
                }
                mUserIsSeeking = false;
                // Progress uses the same unit as the song duration set as the maximum in
                // updatePlayingInfo, so the value goes to seekTo unchanged.
                mPlayerAdapter.seekTo(userSelectedPosition);
            }

        });
    }

    //
    // checkIsPlayer check whether a media player exists, else notify the user
    //
    private boolean checkIsPlayer() {
        // Used as a guard by the skip, repeat and equalizer actions. When no media player exists,
        // it calls EqualizerUtils.notifyNoSessionId to tell the user, and it returns false.
        boolean isPlayer = mPlayerAdapter.isMediaPlayer();
        if (!isPlayer) {
            EqualizerUtils.notifyNoSessionId(activity);
        }
        return isPlayer;
    }

    //
    // Update Icon set active
    //
    private void setCurrentModeFunctionUI() {
        //Check playlist type set default view
        LinearLayout playlistlayout = xView.findViewById(R.id.lineGroupPlaylists);
        // All four mode highlights are hidden first, and then only the one matching the saved
        // playlist type is shown. A null saved type counts as the playlist mode, and views missing
        // from the layout are skipped.
        LinearLayout folderayout = xView.findViewById(R.id.lineGroupFolders);
        LinearLayout artistlayout = xView.findViewById(R.id.lineGroupArtists);
        LinearLayout albumlayout = xView.findViewById(R.id.lineGroupAlbums);

        if (playlistlayout != null) {
            playlistlayout.setVisibility(View.INVISIBLE);
        }
        if (folderayout != null) {
            folderayout.setVisibility(View.INVISIBLE);
        }
        if (artistlayout != null) {
            artistlayout.setVisibility(View.INVISIBLE);
        }
        if (albumlayout != null) {
            albumlayout.setVisibility(View.INVISIBLE);
        }

        FAApplication app = (FAApplication) activity.getApplication();
        if (app == null) {
            return;
        }

        String playlistType = MusicPlayerParam.PLAY_TYPE_PLAYLIST;
        if (app.getMusicPlayerParam().getLastPlaylistType() != null) {
            playlistType = app.getMusicPlayerParam().getLastPlaylistType();
        }

        if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_PLAYLIST)) {
            if (playlistlayout != null) {
                playlistlayout.setVisibility(View.VISIBLE);
            }
        } else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_FOLDER)) {
            if (folderayout != null) {
                folderayout.setVisibility(View.VISIBLE);
            }
        } else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_ARTIST)) {
            if (artistlayout != null) {
                artistlayout.setVisibility(View.VISIBLE);
            }
        } else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_ALBUM)) {
            if (albumlayout != null) {
                albumlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //
    // Update Icon set active
    //
    private void setCurrentModeFunctionUI(String playlistType) {
        //Check playlist type set default view
        LinearLayout playlistlayout = xView.findViewById(R.id.lineGroupPlaylists);
        // Same as the version without arguments, except that it takes the type. A null or unknown
        // type leaves all four highlights hidden.
        LinearLayout folderayout = xView.findViewById(R.id.lineGroupFolders);
        LinearLayout artistlayout = xView.findViewById(R.id.lineGroupArtists);
        LinearLayout albumlayout = xView.findViewById(R.id.lineGroupAlbums);

        if (playlistlayout != null) {
            playlistlayout.setVisibility(View.INVISIBLE);
        }
        if (folderayout != null) {
            folderayout.setVisibility(View.INVISIBLE);
        }
        if (artistlayout != null) {
            artistlayout.setVisibility(View.INVISIBLE);
        }
        if (albumlayout != null) {
            albumlayout.setVisibility(View.INVISIBLE);
        }


        if (playlistType == null) {
            return;
        }

        if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_PLAYLIST)) {
            if (playlistlayout != null) {
                playlistlayout.setVisibility(View.VISIBLE);
            }
        } else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_FOLDER)) {
            if (folderayout != null) {
                folderayout.setVisibility(View.VISIBLE);
            }
        } else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_ARTIST)) {
            if (artistlayout != null) {
                artistlayout.setVisibility(View.VISIBLE);
            }
        } else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_ALBUM)) {
            if (albumlayout != null) {
                albumlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //
    // initPlaylistSongs Set mPlaylistList from global param
    //
    private void initPlaylistSongs() {
        // Runs from onServiceConnected, so mPlayerAdapter is already set when restorePlayerStatus
        // is called at the end.
        FAApplication app = (FAApplication) activity.getApplication();

        if (app == null) {
            Toast.makeText(activity,activity.getString(R.string.msg_error_no_music), Toast.LENGTH_SHORT).show();
            showMessageAndFinish(activity.getString(R.string.msg_error_no_music));
            return;
        }

        // The music parameters are built from the activity if they are missing. An existing object
        // is refreshed instead, which is the path taken when the player screen is opened again.
        if (app.getMusicPlayerParam() == null) {
            app.initMusicPlayerParam(activity);
        }
        else {
            app.getMusicPlayerParam().refreshMusicListElseDefinePlaylist(activity);
            Log.v(FAParam.TAG, "two time to open music play");
        }

        // An empty library shows the closing dialog, but the method goes on. The activity is
        // finished only when the user taps close.
        if (app.getMusicPlayerParam().getSongList().size() == 0) {
            showMessageAndFinish(activity.getString(R.string.msg_error_no_music));
        }

        // A null or empty saved type falls back to the playlist mode. For example, a saved type of
        // "" loads getPlaylistList and highlights the playlist button.
        String playlistType = MusicPlayerParam.PLAY_TYPE_PLAYLIST;
        if (app.getMusicPlayerParam().getLastPlaylistType() != null) {
            if (app.getMusicPlayerParam().getLastPlaylistType().length() > 0) {
                playlistType = app.getMusicPlayerParam().getLastPlaylistType();
            }
        }

        List<Playlist> defPlaylist = null;
        if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_FOLDER)) {
            defPlaylist = app.getMusicPlayerParam().getFolderList();
            setCurrentModeFunctionUI(MusicPlayerParam.PLAY_TYPE_FOLDER);
        }
        else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_ARTIST)) {
            defPlaylist = app.getMusicPlayerParam().getArtistList();
            setCurrentModeFunctionUI(MusicPlayerParam.PLAY_TYPE_ARTIST);
        }
        else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_ALBUM)) {
            defPlaylist = app.getMusicPlayerParam().getAlbumList();
            setCurrentModeFunctionUI(MusicPlayerParam.PLAY_TYPE_ALBUM);
        }
        else {
            defPlaylist = app.getMusicPlayerParam().getPlaylistList();
            setCurrentModeFunctionUI(MusicPlayerParam.PLAY_TYPE_PLAYLIST);
        }


        // A null or empty list stops here with both a toast and the closing dialog, so
        // mPlaylistList and the playlist adapter stay as they were.
        if (defPlaylist == null || defPlaylist.size() == 0) {
            Toast.makeText(activity,activity.getString(R.string.msg_error_no_music), Toast.LENGTH_SHORT).show();
            //finish and close all activity
            showMessageAndFinish(activity.getString(R.string.msg_error_no_music));
            return;
        }
        else {
            //set playlist list
            mPlaylistList = defPlaylist;

            //Set playlist List interface detail
            setPlaylistDetails(true);

            //Restore music player Status
            restorePlayerStatus();
        }
    }

    /**
     * Builds a new horizontal layout manager and playlist adapter for mPlaylistList each time it
     * is called. It then either plays an externally opened Uri or scrolls to the last used
     * playlist, and finally restores the repeat icon.
     */
    private void setPlaylistDetails(boolean checkLastPlaylist) {

        if (mPlaylistList == null) {
            return;
        }

        mAlbumsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mPlaylistRecyclerView.setLayoutManager(mAlbumsLayoutManager);

        int bkColor;
        if (sThemeInverted) {
            bkColor = R.color.background_menu_playlist_invert;
        }else {
            bkColor = R.color.background_menu_playlist;
        }

        mPlaylistAdapter = new PlaylistPlayAdapter(activity,this, mPlayerAdapter, mPlaylistList, false,
                Utils.getColorFromResource(activity, bkColor, R.color.background_menu_playlist));
        mPlaylistRecyclerView.setAdapter(mPlaylistAdapter);

        //call open from other APP
        if (defaultOpenUri != null && ( defaultOpenUri.toString().startsWith("content:")
                                     || defaultOpenUri.toString().startsWith("file:"))) {

            // Only content: and file: Uris are handled. The song is wrapped in a folder-type
            // playlist named with the unknown text, which serves as the queue's playlist context.
            Playlist p = new Playlist();
            p.setPlaylistTypeFolder();
            p.setPlaylistName(activity.getString(R.string.text_unknow));

            getCurrentAudioDuration(defaultOpenUri);

            //search the song are in global scope
            FAApplication app = (FAApplication) activity.getApplication();
            Song mSong = null;
            if (app != null) {
                //test filter is match and display
                String testPath = defaultOpenUri.getPath();
                for (Song song : app.getMusicPlayerParam().getSongList()) {
                    if (song.getSongPath() != null && testPath != null) {
                        if (song.getSongPath().equals(testPath)) {
                            mSong = song;
                            break;
                        }
                    }
                }
            }

            // A matched library song plays as a one-song queue when a player exists. In every
            // other case, the else branch below builds a song straight from the Uri.
            if (mPlayerAdapter != null && mSong != null) {
                List<Song> sl = new ArrayList<Song>();
                sl.add(mSong);
                mPlayerAdapter.setCurrentSong(mSong, sl, p);
                mPlayerAdapter.musicPlay(mSong);
                defaultOpenUri = null;
            }
            else {
                boolean loadCanceled = false;
                // From Android 10 on, file: Uris are refused with a message and cleared, so only
                // content: Uris reach the direct-play path there.
                if (defaultOpenUri.toString().startsWith("file:")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        defaultOpenUri = null;
                        showMessage(activity.getString(R.string.msg_thirty_launch_error));
                        loadCanceled = true;
                    }
                }

                if (!loadCanceled) {
                    // build the song from the opened uri
                    String songPath = defaultOpenUri.toString();
                    String songName = "";
                    String testPath = defaultOpenUri.getPath();
                    // The file name is the text after the last slash of the path. For example,
                    // /storage/x/Track 01.mp3 gives Track 01.mp3, and a path with no slash keeps
                    // the whole string, since lastIndexOf returns -1 and -1 + 1 = 0.
                    int p1 = testPath.lastIndexOf("/") + 1;
                    songName = testPath.substring(p1);

                    // The duration is read from the file itself, in milliseconds, and narrowed to
                    // int for the song. The stored path is the full Uri string, so the player
                    // opens the Uri rather than a file path.
                    long mduration = getCurrentAudioDuration(defaultOpenUri);
                    String artist = activity.getString(R.string.text_unknow);
                    String album = activity.getString(R.string.text_unknow);
                    // Built with the fixed id -99, the unknown text for artist and album, and the
                    // duration just read.
                    Song openedSong = new Song(
                            -99,
                            songName,
                            0,
                            0,
                            (int) mduration,
                            songPath,
                            album,
                            0,
                            artist,
                            p.getPlaylistName());
                    if (mPlayerAdapter != null) {
                        List<Song> sl = new ArrayList<Song>();
                        sl.add(openedSong);
                        mPlayerAdapter.setCurrentSong(openedSong, sl, p);
                        mPlayerAdapter.musicPlay(openedSong);
                    }
                    // Cleared even when no player existed, so an opened Uri is tried only once.
                    defaultOpenUri = null;
                }
            }
        }
        else {
            //
            // Found last playlist name and scroll to the the position if it is same
            //
            FAApplication app = (FAApplication) activity.getApplication();
            // The row scrolls to the first playlist whose name equals the saved last name, so with
            // duplicate names the earliest one wins. This only scrolls and does not select or load
            // songs.
            if (app != null) {
                if (app.getMusicPlayerParam().getLastPlaylistName() != null) {
                    for (int i = 0; i < mPlaylistList.size(); i++) {
                        Playlist p2 = mPlaylistList.get(i);
                        if (p2.getPlaylistName().equals(app.getMusicPlayerParam().getLastPlaylistName())) {
                            mPlaylistRecyclerView.scrollToPosition(i);
                            break;
                        }
                    }
                }
            }
        }

        //
        //init music repeat status from Params
        //
        initRepeatUISetting();
    }

    /**
     * Returns the duration in milliseconds of the first audio track, or 0. MediaFormat gives
     * microseconds, so 215,000,000 µs becomes 215,000 ms. With no tracks, mime stays empty and the
     * audio check returns 0.
     */
    private long getCurrentAudioDuration(Uri musicPath) {
        long fileDuration =  0;
        String mime = "";
        MediaExtractor mediaExtractor = new MediaExtractor();
        ParcelFileDescriptor songFileDescriptor = null;
        try {
            songFileDescriptor = activity.getContentResolver().openFileDescriptor(musicPath, "r");
            mediaExtractor.setDataSource(songFileDescriptor.getFileDescriptor());
            // Tracks are scanned in order, and the first one whose MIME type starts with audio/ is
            // selected. mf is left pointing at that track's format for the duration read.
            int trackCount = mediaExtractor.getTrackCount();

            // 遍历媒体轨道
            MediaFormat mf = null;
            for (int i = 0; i < trackCount; i++) {
                mf = mediaExtractor.getTrackFormat(i);
                mime = mf.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    mediaExtractor.selectTrack(i);
                    break;
                }
            }

            // 判断是否有音频轨道
            if (!mime.startsWith("audio/")) {
                // 说明该文件不是音频文件
                return 0;
            }

            // 获取当前音频文件的总时长
            fileDuration = mf.getLong(MediaFormat.KEY_DURATION) / 1000;
            return fileDuration;
        }
        catch (Exception e) {
            // Any exception, such as a Uri that cannot be opened or a format without a duration
            // key, gives 0 instead of propagating.
            return 0;
        }
        finally {
            // The extractor and descriptor are released on every path, including the early return
            // for files without audio.
            mediaExtractor.release();
            try {
                if (songFileDescriptor != null) songFileDescriptor.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Pushes the saved repeat state into the player and then reads it back, so the icon shows the
     * state the player holds. There is an icon for none, one for a single song, and repeat-all for
     * any other value.
     */
    private void initRepeatUISetting() {
        if (mPlayerAdapter == null) {
            return;
        }

        FAApplication app = (FAApplication) activity.getApplication();
        if (app == null) {
            return;
        }

        // The order matters: the player must hold the saved state before getRepeatState is read
        // for the icon.
        mPlayerAdapter.setRepeatState(app.getMusicPlayerParam().getLastRepeatState());
        int repeatstate = mPlayerAdapter.getRepeatState();
        ImageView imageRepeat = xView.findViewById(R.id.repeatall);
        if (repeatstate == MusicPlayerParam.REPEAT_NON) {
            imageRepeat.setImageDrawable(activity.getDrawable(R.drawable.ic_repeat_no));
        } else if (repeatstate == MusicPlayerParam.REPEAT_ONE) {
            imageRepeat.setImageDrawable(activity.getDrawable(R.drawable.ic_repeat_one));
        } else {
            imageRepeat.setImageDrawable(activity.getDrawable(R.drawable.ic_repeat_all));
        }

    }

    private void updatePlayingStatus() {

        // Shows pause only while a player exists and its state is neither invalid nor paused.
        // Otherwise it shows play. post() queues the change on the view's UI thread, so callers
        // need not be on it.
        int drawable = mPlayerAdapter.isMediaPlayer()
                && mPlayerAdapter.getState() != PlaybackInfoListener.State.INVALID
                && mPlayerAdapter.getState() != PlaybackInfoListener.State.PAUSED
                ? R.drawable.ic_pause : R.drawable.ic_play;

        ImageView imageview = xView.findViewById(R.id.play_pause);
        imageview.post(() -> imageview.setImageResource(drawable));
    }

    /**
     * Updates the seek bar range, duration label, title and folder label from the player's current
     * song. startPlay also starts the media player and brings the service to the foreground.
     * restore also syncs the progress and play icon and handles a pending return from pause.
     */
    private void updatePlayingInfo(boolean restore, boolean startPlay) {
        if (mPlayerAdapter == null) {
            return;
        }
        if (mPlayerAdapter.getCurrentSong() == null) {
            return;
        }

        // Used by the state listener with true, and by the restore paths with false, so the
        // restore paths never start playback themselves.
        if (startPlay) {
            mPlayerAdapter.getMediaPlayer().start();

            Handler handler = new Handler();
            // The service becomes foreground 250 ms after start, with the notification's id. The
            // restore path and switchTheme use the same id, so each one replaces that single
            // notification.
            handler.postDelayed(() -> mMusicService.startForeground(
                    MusicNotificationManager.NOTIFICATION_ID, mMusicNotificationManager.createNotification()),
                    250);
        }

        Song selectedSong = mPlayerAdapter.getCurrentSong();
        // The song duration becomes the seek bar maximum, so later progress values and seekTo
        // positions are in the same unit as the duration.
        int duration = selectedSong.getSongDuration();
        mSeekBarAudio.setMax(duration);

        Utils.updateTextView(mDuration, Song.formatDuration(duration));
        Utils.updateTextView(mPlayingSong, selectedSong.getSongTitle());
        // The second label shows the song's folder name, the same field used when a playlist
        // preview fills the bar.
        Utils.updateTextView(mPlayingAlbum, selectedSong.getFolderName());

        // restore is passed by restorePlayerStatus and by the track-completed path, both of which
        // redraw an already loaded song without starting it.
        if (restore) {
            mSeekBarAudio.setProgress(mPlayerAdapter.getPlayerPosition());
            updatePlayingStatus();
            updateResetStatus(false);
            Handler handler = new Handler();
            // If the service was resumed from a pause, it leaves the foreground but keeps its
            // notification (false), and the notification is posted again under that id. The flag is
            // then cleared, so this runs once per restore.
            handler.postDelayed(() -> {
                if (mMusicService.isRestoredFromPause()) {
                    mMusicService.stopForeground(false);
                    mMusicService.getMusicNotificationManager().getNotificationManager()
                            .notify(MusicNotificationManager.NOTIFICATION_ID,
                                    mMusicService.getMusicNotificationManager().getNotificationBuilder().build());
                    mMusicService.setRestoredFromPause(false);
                }
            }, 250);
        }
    }

    /**
     * Called after the lists are loaded or switched. If the service already holds a media player,
     * for example when the screen comes back mid-song, it resumes the adapter and redraws the info
     * without starting playback.
     */
    private void restorePlayerStatus() {
        // Needs a connected service. The seek bar is usable only when a media player already
        // exists, and shuffle or a song tap enables it later.
        mSeekBarAudio.setEnabled(mPlayerAdapter.isMediaPlayer());

        // When user switch to NP fragment or return from background,
        // we need both restore UI and also need to Start Foreground
        // Service and update UI if it is playing.

        if (mPlayerAdapter != null) {
            if (mPlayerAdapter.isMediaPlayer()) {
                // ...and when user comes back from NP fragment to activity
                mPlayerAdapter.onResumeActivity();
                updatePlayingInfo(true, false);
            }
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE and also starts the service, so it is both bound and started.
     * The started state keeps playback running after onDestroy unbinds.
     */
    private void doBindService() {
        // Bind to the Service
        activity.bindService(new Intent(activity ,
                MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Set right after the bind request and before any connection arrives, so onDestroy unbinds
        // even if onServiceConnected has not run yet.
        sBound = true;
        Intent startNotStickyIntent = new Intent(activity, MusicService.class);
        activity.startService(startNotStickyIntent);
    }

    private void doUnbindService() {
        if (sBound) {
            // Detach our existing connection.
            activity.unbindService(mConnection);
            sBound = false;
        }
    }

    /**
     * Stores the search text, turning null into an empty string, and then asks the song adapter to
     * filter again. mSongsAdapter is null until a playlist has been tapped, so this needs a chosen
     * playlist first.
     */
    public void setFilterString(String filterString) {
        this.filterString = filterString;

        if (filterString == null) {
            this.filterString = "";
        }

        mSongsAdapter.filter();
    }

    /**
     * Never returns null, so callers can compare or search the result without a check.
     */
    public String getFilterString( ) {
        if (filterString == null) {
            return "";
        }

        return filterString;
    }

    //
    // Class PlaybackListener listen to playback events so that we are
    // aware of the music playback state.
    //
    class PlaybackListener extends PlaybackInfoListener {

        /**
         * Player position updates move the seek bar only while the user is not dragging it. The
         * seek bar listener then redraws the time label.
         */
        @Override
        public void onPositionChanged(int position) {
            if (!mUserIsSeeking) {
                mSeekBarAudio.setProgress(position);
            }
        }

        @Override
        public void onStateChanged(int state) {
            updatePlayingStatus();
            // The playing info is refreshed and playback started on every state change except
            // resumed and paused.
            if (mPlayerAdapter.getState() != PlaybackInfoListener.State.RESUMED
                    && mPlayerAdapter.getState() != PlaybackInfoListener.State.PAUSED) {
                // With startPlay set, this also starts the media player and, 250 ms later, puts
                // the service in the foreground with a new notification.
                updatePlayingInfo(false, true);
            }
        }

        @Override
        public void onPlaybackCompleted(boolean nextSong) {

            // When nextSong is true, after 250 ms the restore flag is cleared so no notification
            // is reposted. The UI is then redrawn for the player's new current song, and the
            // service is told that the song completed.
            if (nextSong) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    //
                    // must add when complete a song and want to update Notification
                    // init playing info with default status;
                    mMusicService.setRestoredFromPause(false);
                    updatePlayingInfo(true, false);
                    mPlayerAdapter.setServiceStateCompleted();
                }, 250);

            }
            else {
                //Update the reset Status
                updateResetStatus(true);
            }

        }
    }


    /******************* Related with Menu Selected Event *****/
    @Override
    public void onSongSelected(Song song, Playlist curPlaylist) {
        // Song taps from the adapter and replays from resumeOrPause both arrive here. The seek bar
        // is enabled because a song is about to play.
        if (!mSeekBarAudio.isEnabled()) {
            mSeekBarAudio.setEnabled(true);
        }


        // The first selection after a service connection arms the sleep timer from preferences. A
        // stored 30 becomes now + 30 × 60,000 ms. A value that does not parse leaves 0, which
        // means no timer.
        if (firstPlay == false) {
            firstPlay = true;
            SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    "TIMERDATA", Context.MODE_PRIVATE);
            String timerString = sharedPreferences.getString("SLEEPTIME_MIN", SleepTimeFragment.TIME_NON);
            sleepPlayTime = 0;
            if (timerString != null) {
                try {
                    long timeMin = Long.parseLong(timerString);
                    sleepPlayTime = System.currentTimeMillis() + (timeMin * 1000L * 60L);
                }
                catch (Exception e) {}
            }
            mPlayerAdapter.setSleepTime(sleepPlayTime);
        } else {
            //reset the sleep timer once it has passed
            if (sleepPlayTime != 0) {
                // Later selections only clear a timer whose time has passed. A pending timer
                // survives song changes, and a newly saved timer is not read until firstPlay is
                // reset by the next connection.
                if (System.currentTimeMillis() > sleepPlayTime) {
                    sleepPlayTime = 0;
                    mPlayerAdapter.setSleepTime(sleepPlayTime);
                }
            }
        }

        // The songs adapter's current list becomes the queue and curPlaylist becomes its context,
        // before musicPlay starts the chosen song.
        mPlayerAdapter.setCurrentSong(song, mSongsAdapter.getSongs(), curPlaylist);
        mPlayerAdapter.musicPlay(song);
    }

    /**
     * Builds the popup for one song. Each menu id leads to a dialog, a share, a fragment swap or a
     * permission flow. Unknown ids return false, so the menu's default handling applies.
     */
    @Override
    public void onSongPopMenu(View v, Song song, Playlist p) {
        PopupMenu popup = new PopupMenu(activity, v);
        String songPath = song.getSongPath();
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_detail: {
                    showMusicDetailDialog(song);
                    return true;
                }
                case R.id.menu_add: {
                    showPlaylistNewAddBySongDialog(song);
                    return true;
                }
                case R.id.menu_share: {
                    // The subject and text are fixed strings, with the song title appended to the
                    // text.
                    shareSong(song,"Music Share","Song:" + song.getSongTitle());
                    return true;
                }
                case R.id.menu_cut: {
                    // The cutter replaces this fragment in the shared frame under the common tag.
                    // commitAllowingStateLoss lets the swap go ahead even after the activity has
                    // saved its state.
                    MusicCutterFragment fragment = new MusicCutterFragment();
                    fragment.initialMusicPlaylist(song,p);
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frameLayout, fragment, FAParam.TAG_FRAGMENT);
                    fragmentTransaction.commitAllowingStateLoss();
                    return true;
                }
                case R.id.menu_ringtone: {
                    //get write_setting premission and set song to system ringtone
                    if (!Settings.System.canWrite(activity)) {
                        // Without write-settings access, the system settings screen for this
                        // package opens. The song waits in tempSong until the result comes back
                        // through onPermissionActivityResult.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        tempSong = song;
                        // The request is started on the activity, so the result arrives there and
                        // has to be forwarded to this fragment with the same request code.
                        activity.startActivityForResult(intent, FAParam.REQUEST_WRITE_SETTINGS_PERMISSION);
                    }
                    else {
                        showSongSetRingtoneDialog(song);
                    }
                    return true;
                }
                case R.id.menu_delete: {
                    // On Android 10 and later, write access is probed by opening the MediaStore
                    // item for writing and closing it at once. A RecoverableSecurityException
                    // carries a system prompt. Its result comes back with the Android Q write code,
                    // and onPermissionActivityResult repeats the probe before the delete dialog.
                    // Below Android 10 the dialog opens directly.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                song.getSongID());
                        if(contentUri != null) {

                            // check write access, ask the user when it is missing
                            try {
                                Log.v(FAParam.TAG, "open image for write");
                                OutputStream writeOutputStream = activity.getContentResolver().openOutputStream(contentUri, "wa");
                                if (writeOutputStream != null){
                                    writeOutputStream.close();
                                }
                            } catch (RecoverableSecurityException e) {
                                tempSong = song;

                                try {
                                    // The IntentSender result also goes to the activity, which
                                    // must pass it on with the Android Q write code for the delete
                                    // to continue.
                                    activity.startIntentSenderForResult(e.getUserAction().getActionIntent().getIntentSender(),
                                            FAParam.REQUEST_ANDROID_Q_WRITE_PERMISSION, null, 0, 0, 0);
                                    return true;
                                } catch (Exception e2) {
                                    showMessage(activity.getString(R.string.msg_test_write_permission_fail_request));
                                }
                                // If the prompt could not be launched, a failure message is shown
                                // and no delete dialog opens.
                                return true;
                            } catch (Exception e1) {
                                // Any other exception from the write probe also ends without the
                                // delete dialog, showing a different message.
                                showMessage(activity.getString(R.string.msg_test_write_permission_open_exception));
                                return true;
                            }
                        }
                    }

                    // Reached below Android 10, and on Android 10 or later when the write probe
                    // succeeded without a prompt.
                    showSongDeleteDialog(song);
                    return true;
                }
                default:
                    break;
            }
            return false;
        });

        popup.inflate(R.menu.song_action);

        popup.setGravity(Gravity.RIGHT);

        //Fix popup show icon
        Field mFieldPopup = null;
        // PopupMenu hides item icons by default, so reflection reaches its private mPopup helper
        // to force them on. If the field lookup fails, the exception is swallowed and the menu
        // shows without icons.
        try {
            mFieldPopup=popup.getClass().getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popup);
            mPopup.setForceShowIcon(true);
        } catch (Exception e) {
        }

        popup.show();
    }

    @Override
    public void onPlaylistOnClick(Playlist playlist) {

        // The Add card opens the playlist editor with no playlist. It returns before any song, drag
        // or seek state is touched.
        if (playlist.getId() == MusicPlayerParam.PLAYLIST_ID_ADD) {
            //add and create new playlist
            PlaylistUpdateFragment fragment = new PlaylistUpdateFragment();
            fragment.initialFirstParameter(null);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, fragment, FAParam.TAG_FRAGMENT);
            fragmentTransaction.commitAllowingStateLoss();
            return;

        }

        // The shuffle button is shown for every playlist that reaches this point.
        ImageView mImageShuffle = xView.findViewById(R.id.shuffle);
        mImageShuffle.setVisibility(View.VISIBLE);

        if (playlist.getId() == MusicPlayerParam.PLAYLIST_ID_ADD) {
            //add and create new playlist
            mImageShuffle.setVisibility(View.GONE);
        }

        // The helper is created once and always detached first. A list that may not be reordered
        // therefore never keeps the drag of an earlier selection. It is reattached only for
        // PLAYLISTs-type lists other than the random and all-songs ones.
        if (ith == null) {
            ith = new ItemTouchHelper(_ithCallback);
        }
        ith.attachToRecyclerView(null);
        if (playlist.getPlaylistType().equals(MusicPlayerParam.PLAY_TYPE_PLAYLIST)) {
            if (playlist.getId() != MusicPlayerParam.PLAYLIST_ID_RANDOM && playlist.getId() != MusicPlayerParam.PLAYLIST_ID_ALLSONGS) {
                ith.attachToRecyclerView(mSongsRecyclerView);
            }
        }

        // The name is saved as the last playlist, so setPlaylistDetails can scroll back to it the
        // next time the row is built.
        String playlistName = playlist.getPlaylistName();

        Utils.updateTextView(mSelectedDiscographyDisc, playlistName);

        FAApplication app = (FAApplication) activity.getApplication();
        if (app != null) {
            app.getMusicPlayerParam().changeLastPlaylistName(playlistName);
        }

        // After the first tap, the adapter is reused: the list scrolls to the top and the new
        // playlist's songs are swapped in.
        if (mSongsAdapter != null) {
            mSongsRecyclerView.scrollToPosition(0);
            mSongsAdapter.swapSongs(playlist);
        }
        else {
            mSongsLayoutManager = new LinearLayoutManager(activity);
            mSongsRecyclerView.setLayoutManager(mSongsLayoutManager);
            mSongsAdapter = new SongsPlayAdapter(activity,this,playlist);
            mSongsRecyclerView.setAdapter(mSongsAdapter);
        }

        // Taken again after each swap, because the drag callback swaps entries within this list.
        mPlaylistSongs = mSongsAdapter.getSongs();
        // With no media player yet, the first song of the new list is shown in the control bar
        // without starting playback. An empty list leaves the previous labels.
        if (!mPlayerAdapter.isMediaPlayer()) {
            if (mPlaylistSongs.size() > 0) {
                Song selectedSong = mPlaylistSongs.get(0);
                int duration = selectedSong.getSongDuration();
                mSeekBarAudio.setMax(duration);

                Utils.updateTextView(mDuration, Song.formatDuration(duration));
                Utils.updateTextView(mPlayingSong, selectedSong.getSongTitle());
                Utils.updateTextView(mPlayingAlbum, selectedSong.getFolderName());
                updatePlayingStatus();
            }
        }
    }

    //
    // Drag and drop to reorder the songs of a user playlist
    //
    private ItemTouchHelper ith;
    /**
     * Drag callback for reordering songs. Each step swaps two entries in mPlaylistSongs, the list
     * last taken from the songs adapter, and in the playlist itself, and saves all playlists to
     * JSON. This happens on every step, not once at drop. ItemTouchHelper reports one move per row crossed, so dragging row 0
     * to row 3 gives three swaps (0↔1, 1↔2, 2↔3) and three saves.
     */
    ItemTouchHelper.Callback _ithCallback = new ItemTouchHelper.Callback() {
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // get the viewHolder's and target's positions in your adapter data, swap them
            Collections.swap(mPlaylistSongs, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // The adapter shows a copy, so the playlist's own list, the one saved, swaps the same two songs.
            List<Song> playlistSongs = mPlaylistAdapter.getCurrentPlaylist().getSongs();
            // Swapping is symmetric, so looking up both songs after the first swap still
            // identifies the same pair in the playlist's own list, and the second swap mirrors the
            // first.
            Collections.swap(playlistSongs, playlistSongs.indexOf(mPlaylistSongs.get(viewHolder.getAdapterPosition())),
                    playlistSongs.indexOf(mPlaylistSongs.get(target.getAdapterPosition())));
            // and notify the adapter that its dataset has changed
            mSongsAdapter.notifyItemMoved(viewHolder.getAdapterPosition(),target.getAdapterPosition());

            FAApplication app = (FAApplication) activity.getApplication();
            if (app != null) {
                app.getMusicPlayerParam().savePlaylistWithJSON();
            }

            // Returning true tells ItemTouchHelper that the move was applied, so it keeps tracking
            // the drag into further rows.
            return true;
        }
        //defines the enabled move directions in each state (idle, swiping, dragging).
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag is allowed in all four directions and swipe in none, so onSwiped is never
            // reached.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.DOWN | ItemTouchHelper.UP
            | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }
    };


    /**
     * Only user-made playlists open the editor. A null playlist, a missing or non-playlist type,
     * and the all-songs, random and Add cards are ignored.
     */
    @Override
    public void onPlaylistOnLongClick(Playlist playlist) {

        if (playlist == null) {
            return;
        }

        if (playlist.getPlaylistType() == null) {
            return;
        }

        if (playlist.getPlaylistType().equals(MusicPlayerParam.PLAY_TYPE_PLAYLIST) == false) {
            return;
        }

        if (playlist.getId() == MusicPlayerParam.PLAYLIST_ID_ALLSONGS || playlist.getId() == MusicPlayerParam.PLAYLIST_ID_RANDOM || playlist.getId() == MusicPlayerParam.PLAYLIST_ID_ADD) {
            return;
        }

        //edit the selected playlist
        PlaylistUpdateFragment fragment = new PlaylistUpdateFragment();
        fragment.initialFirstParameter(playlist);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, FAParam.TAG_FRAGMENT);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Wires the control bar and the four mode buttons. All four mode buttons share
     * changePlaylistType, which tells them apart by view id. It needs xView, so it has to run
     * after inflation.
     */
    private void initPlayControlPanelOnClick () {

        if (xView == null) {
            return;
        }
        //getViews all ImageViews
        ImageView mImagePrev = xView.findViewById(R.id.skip_prev);
        ImageView mImageResume = xView.findViewById(R.id.play_pause);
        ImageView mImageNext = xView.findViewById(R.id.play_next);
        ImageView mImageShuffle = xView.findViewById(R.id.shuffle);
        ImageView mImageRepeat = xView.findViewById(R.id.repeatall);

        //imageGroupPlaylists, imageGroupFolders, imageGroupArtists,imageGroupAlbums
        ImageView mImagePlaylists = xView.findViewById(R.id.imageGroupPlaylists);
        ImageView mImageFolders = xView.findViewById(R.id.imageGroupFolders);
        ImageView mImageArtists = xView.findViewById(R.id.imageGroupArtists);
        ImageView mImageAlbums = xView.findViewById(R.id.imageGroupAlbums);


        //Init listener
        mImagePrev.setOnClickListener(view -> skipPrev(view));
        mImageResume.setOnClickListener(view -> resumeOrPause(view));
        mImageNext.setOnClickListener(view -> skipNext(view));
        mImageShuffle.setOnClickListener(view -> shuffleSongs(view));

        mImagePlaylists.setOnClickListener(view -> changePlaylistType(view));
        mImageFolders.setOnClickListener(view -> changePlaylistType(view));
        mImageArtists.setOnClickListener(view -> changePlaylistType(view));
        mImageAlbums.setOnClickListener(view -> changePlaylistType(view));

        mImageRepeat.setOnClickListener((view -> changeRepeatState(view)));

    }

    //
    //Set repeate current song again
    //
    private void setRepeat() {
        if (checkIsPlayer()) {
            mPlayerAdapter.reset();
            updateResetStatus(false);
        }
    }

    /**
     * previous - button next to the SeekBar
     */
    private void skipPrev(View view) {
        // With a media player, the previous button calls the adapter's instantReset. Without one,
        // checkIsPlayer only shows its notice.
        if (checkIsPlayer()) {
            mPlayerAdapter.instantReset();
        }
    }

    /**
     * resumeOrPause - button next to the SeekBar
     */
    public void resumeOrPause(View view) {
        // The invalid state with a non-empty list starts the first listed song. Completed replays
        // the current song in its own playlist through onSongSelected, so the sleep timer check
        // also runs. Any other state toggles. Without a player, the first listed song starts, and
        // an empty list does nothing.
        if (mPlayerAdapter.isMediaPlayer()) {
            if (mPlayerAdapter.getState() == PlaybackInfoListener.State.INVALID) {
                if (mSongsAdapter != null) {
                    if (mSongsAdapter.getSongs().size() > 0) {
                        Playlist p = mPlaylistAdapter.getCurrentPlaylist();
                        this.onSongSelected(mSongsAdapter.getSongs().get(0), p);
                        return;
                    }
                }
            }

            if (mPlayerAdapter.getState() == PlaybackInfoListener.State.COMPLETED) {
                // The replay uses the player's own current song and playlist, not the one selected
                // in the row, and passes through the sleep timer check in onSongSelected.
                onSongSelected(mPlayerAdapter.getCurrentSong(), mPlayerAdapter.getCurrentPlaylist());
            } else {
                mPlayerAdapter.resumeOrPause();
            }
        }
        else {
            if (mSongsAdapter != null) {
                if (mSongsAdapter.getSongs().size() > 0) {
                    Playlist p = mPlaylistAdapter.getCurrentPlaylist();
                    this.onSongSelected(mSongsAdapter.getSongs().get(0), p);
                }
            }
        }
    }

    /**
     * skipNext - button next to the SeekBar
     */
    private void skipNext(View view) {
        if (checkIsPlayer()) {
            mPlayerAdapter.skip(true);
        }
    }

    //
    // check whether android supprot Equalizer
    //
    public void openEqualizer() {
        // Opens the equalizer only if the device has one and the song list is not empty. A device
        // without an equalizer or an empty list shows the no-equalizer message.
        if(EqualizerUtils.hasEqualizer(activity)) {

            if (mSongsAdapter != null && mSongsAdapter.getSongs().size() > 0) {

                // Without a media player, one is created and the first listed song is loaded as
                // current but not played, so the equalizer has a player to attach to.
                if (mPlayerAdapter.isMediaPlayer() == false) {
                    //Create MediaPlayer
                    mPlayerAdapter.initialMediaPlayer();
                    Playlist p = mPlaylistAdapter.getCurrentPlaylist();
                    Song song = mSongsAdapter.getSongs().get(0);
                    mPlayerAdapter.setCurrentSong( song, mSongsAdapter.getSongs(), p);
                }

                if (checkIsPlayer()) {

                    mPlayerAdapter.openEqualizer(activity);
                }
                return;
            }
        }

        showMessage(activity.getString(R.string.msg_no_eq));
    }

    /**
     * The player moves to its next repeat state and returns it, so this screen never computes the
     * sequence itself.
     */
    private void changeRepeatState(View view) {
        FAApplication app = (FAApplication) activity.getApplication();
        if (app == null) {
            return;
        }

        if (mPlayerAdapter == null) {
            return;
        }

        // The new repeat state is saved so that initRepeatUISetting restores it. None and one have
        // their own icons. Any other value shows repeat-all.
        int rs = mPlayerAdapter.repeatStateChange();
        app.getMusicPlayerParam().changeLastRepeatState(rs);

        ImageView imageRepeat = xView.findViewById(R.id.repeatall);
        if (rs == MusicPlayerParam.REPEAT_NON) {
            imageRepeat.setImageDrawable(activity.getDrawable(R.drawable.ic_repeat_no));
        } else if (rs == MusicPlayerParam.REPEAT_ONE) {
            imageRepeat.setImageDrawable(activity.getDrawable(R.drawable.ic_repeat_one));
        } else {
            imageRepeat.setImageDrawable(activity.getDrawable(R.drawable.ic_repeat_all));
        }
    }

    /**
     * Maps the tapped mode button to a playlist type. It stops when the library or that type's
     * list is empty, or when the mode is already active. Otherwise it saves the type, loads its
     * list into the playlist row and restores the player view.
     */
    private void changePlaylistType(View view) {
        FAApplication app = (FAApplication) activity.getApplication();
        if (app == null) {
            return;
        }

        String playlistType ="";

        if (view.getId() == R.id.imageGroupPlaylists) {
            if (app.getMusicPlayerParam().getSongList().size() == 0 || app.getMusicPlayerParam().getPlaylistList().size() == 0) {
                return;
            }
            playlistType = MusicPlayerParam.PLAY_TYPE_PLAYLIST;
        }
        else if (view.getId() == R.id.imageGroupFolders) {
            if (app.getMusicPlayerParam().getSongList().size() == 0 || app.getMusicPlayerParam().getFolderList().size() == 0) {
                return;
            }
            playlistType = MusicPlayerParam.PLAY_TYPE_FOLDER;
        }
        else if (view.getId() == R.id.imageGroupArtists) {
            if (app.getMusicPlayerParam().getSongList().size() == 0 || app.getMusicPlayerParam().getArtistList().size() == 0) {
                return;
            }
            playlistType = MusicPlayerParam.PLAY_TYPE_ARTIST;
        }
        else if (view.getId() == R.id.imageGroupAlbums) {
            if (app.getMusicPlayerParam().getSongList().size() == 0 || app.getMusicPlayerParam().getAlbumList().size() == 0) {
                return;
            }
            playlistType = MusicPlayerParam.PLAY_TYPE_ALBUM;
        }

        // An id that matches none of the four buttons leaves the type empty and stops here.
        if (playlistType.equals("")) {
            return;
        }

        String oldPlaylistType = app.getMusicPlayerParam().getLastPlaylistType();
        if (view.getId() == R.id.imageGroupPlaylists && oldPlaylistType != null && oldPlaylistType.equals(MusicPlayerParam.PLAY_TYPE_PLAYLIST)) {
            return;
        }
        else if (view.getId() == R.id.imageGroupFolders && oldPlaylistType != null && oldPlaylistType.equals(MusicPlayerParam.PLAY_TYPE_FOLDER)) {
            return;
        }
        else if (view.getId() == R.id.imageGroupArtists && oldPlaylistType != null && oldPlaylistType.equals(MusicPlayerParam.PLAY_TYPE_ARTIST)) {
            return;
        }
        else if (view.getId() == R.id.imageGroupAlbums && oldPlaylistType != null && oldPlaylistType.equals(MusicPlayerParam.PLAY_TYPE_ALBUM)) {
            return;
        }

        // The type is saved before the lists are loaded, so the next opening of this screen starts
        // in the same mode through initPlaylistSongs.
        app.getMusicPlayerParam().changeLastPlaylistType(playlistType);
        String defPlaylistType = app.getMusicPlayerParam().getLastPlaylistType();
        // A second guard after saving: if the stored type still equals the old one, nothing is
        // reloaded.
        if (oldPlaylistType != null && oldPlaylistType.equals(defPlaylistType)) { //User cannot switch same UI
            return;
        }
        else {
            List<Playlist> defPlaylist = null;
            if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_FOLDER)) {
                defPlaylist = app.getMusicPlayerParam().getFolderList();
                setCurrentModeFunctionUI(playlistType);
            }
            else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_ARTIST)) {
                defPlaylist = app.getMusicPlayerParam().getArtistList();
                setCurrentModeFunctionUI(playlistType);
            }
            else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_ALBUM)) {
                defPlaylist = app.getMusicPlayerParam().getAlbumList();
                setCurrentModeFunctionUI(playlistType);
            }
            else if (playlistType.equals(MusicPlayerParam.PLAY_TYPE_PLAYLIST)) {
                defPlaylist = app.getMusicPlayerParam().getPlaylistList();
                setCurrentModeFunctionUI(playlistType);
            }

            if (defPlaylist == null) {
                return;
            }

            //set playlist list
            mPlaylistList = defPlaylist;

            //
            //Init recycle View for playlist;
            //
            if (mPlaylistAdapter == null) {
                // With no playlist adapter yet, the full setup runs, including the external-Uri
                // and scroll logic. Otherwise the existing adapter receives the new list, and the
                // song list is left as it was.
                setPlaylistDetails(false);
            }
            else {

                mPlaylistAdapter.changePlaylist(defPlaylist);
                mPlaylistAdapter.notifyDataSetChanged();
            }


            //Restore current playing song
            restorePlayerStatus();
        }

    }
    
    
    /**
     * Flips the theme flag and accent, saves the choice through Utils.invertTheme, and repaints
     * the background and the playlist cards.
     */
    public void switchTheme() {
        if(mPlayerAdapter != null) {
            if (mPlayerAdapter.getState() == PlaybackInfoListener.State.PAUSED) {

                // We need restart foreground service, in order to register
                // MusicNotificationManager again with new context in Service.
                mMusicService.startForeground(MusicNotificationManager.NOTIFICATION_ID,
                        mMusicService.getMusicNotificationManager().createNotification());
                // Marks the foreground start as a return from pause. updatePlayingInfo's restore
                // path later leaves the foreground again but keeps the notification.
                mMusicService.setRestoredFromPause(true);
            }
        }

        // The accent follows the new flag, so later background and seek label tints use the new
        // theme.
        if (sThemeInverted) {
            sThemeInverted = false;
            mAccent = R.color.background_body;
        }
        else {
            sThemeInverted = true;
            mAccent = R.color.background_body_invert;
        }

        Utils.invertTheme(activity, sThemeInverted);

        //Change the background Color with new Params
        xView.findViewById(R.id.context_view).setBackgroundColor(
                Utils.getColorFromResource(activity, mAccent, R.color.background_body));


        int bkColor;
        if (sThemeInverted) {
            bkColor = R.color.background_menu_playlist_invert;
        } else {
            bkColor = R.color.background_menu_playlist;
        }

        if (mPlaylistAdapter != null) {
            mPlaylistAdapter.setCardViewColor(
                    Utils.getColorFromResource(activity, bkColor, R.color.background_menu_playlist));
            mPlaylistAdapter.notifyDataSetChanged();
        }
    }


    private void updateResetStatus(boolean updatePlaylist) {
    }

    //
    // init Global Variable
    //
    private void initializeSettings() {


    }



    private void showSongDeleteDialog(Song song) {
        //
        //Show System Message Box
        //
        AlertDialog.Builder msg = new AlertDialog.Builder(activity);
        msg.setMessage(activity.getString(R.string.msg_playlist_delete_song) + "\n" + song.getSongTitle());
        msg.setIcon(android.R.drawable.ic_dialog_alert);
        msg.setCancelable(false);
        msg.setPositiveButton(activity.getString(R.string.btn_close), (dialog, which) -> {
            dialog.dismiss();
        });

        // The negative button carries the delete; the positive button only closes. On Android 10
        // and later the MediaStore item is deleted by URI. Below that, the file is deleted first,
        // and its MediaStore row is removed by _ID only if the file delete succeeded; if it fails,
        // the song stays in every list.
        msg.setNegativeButton(activity.getString(R.string.btn_delete), (dialog, which) -> {
            Uri contentUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    song.getSongID() );

            // Selection arguments for the pre-Android 10 MediaStore delete by _ID. For example,
            // song id 42 gives the single argument "42".
            String[] delArgs = new String[]{String.valueOf(song.getSongID())};
            try {
                // Need refresh global queue and also update playlist
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    activity.getContentResolver().delete(contentUri, null, null);
                } else {
                    // A path that does not exist, or is not a regular file, skips both deletes but
                    // still reaches the list cleanup below.
                    File deleteFile = new File(song.getSongPath());
                    if (deleteFile != null) {
                        if (deleteFile.exists()) {
                            if (deleteFile.isFile()) {
                                if (deleteFile.delete()) {
                                    activity.getContentResolver().delete(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Audio.Media._ID + " = ?",
                                            delArgs);
                                } else {
                                    // Returning here skips the explicit dismiss, but an
                                    // AlertDialog button click dismisses the dialog on its own.
                                    return;
                                }
                            }
                        }
                    }
                }

                // The in-memory lists are then cleaned by path match. The global song list and
                // each folder, artist and album list drop the first match only. User playlists
                // keep scanning after a match, except the all-songs and random lists, which stop at
                // the first.
                FAApplication app = (FAApplication) activity.getApplication();
                // The cleanup edits the shared lists in MusicPlayerParam, so every screen reading
                // them sees the removal without reloading.
                if (app != null) {
                    // check song list
                    int i = 0;
                    for (i = 0; i < app.getMusicPlayerParam().getSongList().size(); i++) {
                        Song s = app.getMusicPlayerParam().getSongList().get(i);
                        if (song.getSongPath() != null && s.getSongPath() != null) {
                            if (song.getSongPath().equals(s.getSongPath())) {
                                app.getMusicPlayerParam().getSongList().remove(i);
                                break;
                            }
                        }
                    }

                    // check song play list
                    for (Playlist p : app.getMusicPlayerParam().getPlaylistList()) {
                        for (i = 0; i < p.getSongs().size(); i++) {
                            Song s = p.getSongs().get(i);
                            if (song.getSongPath() != null && s.getSongPath() != null) {
                                if (song.getSongPath().equals(s.getSongPath())) {
                                    p.getSongs().remove(i);
                                    if (p.getId() == MusicPlayerParam.PLAYLIST_ID_ALLSONGS || p.getId() == MusicPlayerParam.PLAYLIST_ID_RANDOM) {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // check song folder list
                    for (Playlist p : app.getMusicPlayerParam().getFolderList()) {
                        for (i = 0; i < p.getSongs().size(); i++) {
                            Song s = p.getSongs().get(i);
                            if (song.getSongPath() != null && s.getSongPath() != null) {
                                if (song.getSongPath().equals(s.getSongPath())) {
                                    p.getSongs().remove(i);
                                    break;
                                }
                            }
                        }
                    }

                    // check song artist list
                    for (Playlist p : app.getMusicPlayerParam().getArtistList()) {
                        for (i = 0; i < p.getSongs().size(); i++) {
                            Song s = p.getSongs().get(i);
                            if (song.getSongPath() != null && s.getSongPath() != null) {
                                if (song.getSongPath().equals(s.getSongPath())) {
                                    p.getSongs().remove(i);
                                    break;
                                }
                            }
                        }
                    }

                    // check song album list
                    for (Playlist p : app.getMusicPlayerParam().getAlbumList()) {
                        for (i = 0; i < p.getSongs().size(); i++) {
                            Song s = p.getSongs().get(i);
                            if (song.getSongPath() != null && s.getSongPath() != null) {
                                if (song.getSongPath().equals(s.getSongPath())) {
                                    p.getSongs().remove(i);
                                    break;
                                }
                            }
                        }
                    }

                    // The adapters are refreshed through runOnUiThread, which runs the task at
                    // once when already on the UI thread, as it is inside a dialog click.
                    final Runnable r = new Runnable() {
                        public void run() {
                            mPlaylistAdapter.notifyDataSetChanged();
                            mSongsAdapter.swapSongs(mPlaylistAdapter.getCurrentPlaylist());
                        }
                    };
                    activity.runOnUiThread(r);
                }


            } catch (Exception ex) {
                // Any exception from the deletes or the list cleanup is only logged, and the
                // dialog is then dismissed.
                Log.v(FAParam.TAG, "Delete file:" + ex.getMessage());
            }
            dialog.dismiss();
        });

        // No dialog is shown once the activity is finishing, since showing one on a finishing
        // activity can fail.
        if (activity.isFinishing()) {
            return;
        }

        // getButton returns null until the dialog is shown, so the styling must follow show().
        AlertDialog dialog = msg.create();

        dialog.show();

        // Both buttons get the same text and background colors after show(). The close button also
        // gets a 28 px left margin to separate it from the action button.
        Button btnCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnCancel.setTextColor(Color.BLACK);
        btnCancel.setBackgroundColor(Color.parseColor("#E8E8E8"));
        Button btnProcess = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnProcess.setTextColor(Color.BLACK);
        btnProcess.setBackgroundColor(Color.parseColor("#E8E8E8"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(28, 0, 0, 0);
        btnProcess.setLayoutParams(params);

    }

    /**
     * Asks for confirmation and then sets the song's MediaStore Uri as the default ringtone.
     * Callers must already hold write-settings access, which the menu and the permission forwarder
     * both check before calling.
     */
    private void showSongSetRingtoneDialog(Song song) {
        //
        //Show System Message Box
        //
        AlertDialog.Builder msg = new AlertDialog.Builder(activity);
        msg.setMessage(activity.getString(R.string.msg_ringrtone_sttting) + "\n" + song.getSongTitle());
        msg.setIcon(android.R.drawable.ic_dialog_alert);
        msg.setCancelable(false);
        msg.setPositiveButton(activity.getString(R.string.btn_close), (dialog, which) -> {
            dialog.dismiss();
        });

        // As in the delete dialog, the negative button carries the action and the positive button
        // only closes.
        msg.setNegativeButton(activity.getString(R.string.btn_ok), (dialog, which) -> {
            Uri contentUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    song.getSongID() );

            if (contentUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(
                        activity, RingtoneManager.TYPE_RINGTONE,
                        contentUri);
            }
            else {
                showMessage(activity.getString(R.string.msg_ringrtone_sttting_error));
            }

            dialog.dismiss();
        });


        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = msg.create();

        dialog.show();

        Button btnCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnCancel.setTextColor(Color.BLACK);
        btnCancel.setBackgroundColor(Color.parseColor("#E8E8E8"));
        Button btnProcess = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnProcess.setTextColor(Color.BLACK);
        btnProcess.setBackgroundColor(Color.parseColor("#E8E8E8"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(28, 0, 0, 0);
        btnProcess.setLayoutParams(params);

    }

    /**
     * Opens a dialog as wide as the screen and 30 px shorter than the screen, for adding the song
     * to an existing user playlist or to a new one. Every path that adds the song saves all
     * playlists to JSON and closes the dialog.
     */
    private void showPlaylistNewAddBySongDialog(Song song) {

        FAApplication app = (FAApplication) activity.getApplication();

        Point size = new Point();

        activity.getWindowManager().getDefaultDisplay().getSize(size);

        final Dialog playlistDialog = new Dialog(activity);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.song_new_or_add_to_playlist_dialog);
        // The height comes from the display size read above, so it follows the current orientation
        // when the dialog opens.
        playlistDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (size.y - 30));
        playlistDialog.setCancelable(true);
        playlistDialog.setCanceledOnTouchOutside(true);
        playlistDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity.isFinishing()) {
                    return;
                }
            }
        });


        List<Playlist> dynamicPlaylist = new ArrayList<>();

        // The random, all-songs and Add playlists are never offered as targets.
        for (Playlist p : app.getMusicPlayerParam().getPlaylistList()) {
            if (p.getId() == MusicPlayerParam.PLAYLIST_ID_RANDOM || p.getId() == MusicPlayerParam.PLAYLIST_ID_ALLSONGS || p.getId() == MusicPlayerParam.PLAYLIST_ID_ADD) {
                continue;
            }
            dynamicPlaylist.add(p);
        }

        RecyclerView recyclerPlaylist = playlistDialog.findViewById(R.id.playlistList);
        recyclerPlaylist.setLayoutManager(new LinearLayoutManager(activity));

        // The adapter reports either an existing target, or, with isNew set, a template whose name
        // is copied into a fresh user playlist holding this song.
        PlaylistNewAddAdapter adapter = new PlaylistNewAddAdapter(activity,new PlaylistNewAddAdapter.PlaylistNewAddListener() {
            @Override
            public void onPlaylistNewAdd(boolean isNew, Playlist p) {
                if (isNew) {
                    Playlist newp = new Playlist();
                    newp.setPlaylistName(p.getPlaylistName());
                    newp.setPlaylistTypePlaylist();
                    newp.getSongs().add(song);

                    // The new id is the current time in whole seconds since the epoch, cast to
                    // int.
                    newp.setId((int) (System.currentTimeMillis() / 1000));

                    //Append the new playlist at the end
                    int pIndex = app.getMusicPlayerParam().getPlaylistList().size();

                    mSongsAdapter.notifyDataSetChanged();

                    // Adding at index size() appends the playlist to the end of the global
                    // playlist list.
                    app.getMusicPlayerParam().getPlaylistList().add(pIndex,newp);
                    mPlaylistAdapter.notifyDataSetChanged();

                }
                else {
                    //add new music to current list end
                    p.getSongs().add(song);
                    mSongsAdapter.notifyDataSetChanged();
                    mPlaylistAdapter.notifyDataSetChanged();
                }

                // Saved after either branch, so the change is written before the dialog closes.
                app.getMusicPlayerParam().savePlaylistWithJSON();
                playlistDialog.dismiss();
            }
        }, dynamicPlaylist);

        recyclerPlaylist.setAdapter(adapter);

        Button saveBtn = playlistDialog.findViewById(R.id.btnSave);
        if (saveBtn != null) {
            saveBtn.setVisibility(View.VISIBLE);
            // Creates a new playlist from the typed name only when it is non-empty, then scrolls
            // the row to its index and saves. An empty name shows a prompt and keeps the dialog
            // open.
            saveBtn.setOnClickListener(v1 -> {
                String text = "";
                EditText editPlaylistName = playlistDialog.findViewById(R.id.editNewPlaylistName);
                if (editPlaylistName != null && editPlaylistName.getText() != null) {
                    if (editPlaylistName.getText().toString() != null) {
                        text = editPlaylistName.getText().toString();
                    }
                }
                if (text != null && text.length() != 0) {
                    Playlist newp = new Playlist();
                    newp.setPlaylistName(text);
                    newp.setPlaylistTypePlaylist();
                    newp.getSongs().add(song);
                    int t = (int) (System.currentTimeMillis() / 1000);

                    Log.v(FAParam.TAG, "Add Playlist id:" + t);
                    newp.setId(t);

                    //Append the new playlist at the end
                    int pIndex = app.getMusicPlayerParam().getPlaylistList().size();
                    app.getMusicPlayerParam().getPlaylistList().add(pIndex,newp);
                    mPlaylistAdapter.notifyDataSetChanged();

                    //Scroll position to new added
                    mPlaylistRecyclerView.scrollToPosition(pIndex);

                    mSongsAdapter.notifyDataSetChanged();

                    app.getMusicPlayerParam().savePlaylistWithJSON();
                    playlistDialog.dismiss();
                }
                else {
                    showMessage(activity.getString(R.string.msg_playlist_playlist_name_input));
                }

            });
        }

        Button closeBtn = playlistDialog.findViewById(R.id.btnClose);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(v1 -> {
                playlistDialog.dismiss();
            });
        }

        playlistDialog.show();
    }


    /**
     * Shows the song's title, artist, album, year, duration and path in fields the user cannot
     * edit, with the save button hidden, so Close is the only way out.
     */
    private void showMusicDetailDialog(Song song) {

        FAApplication app = (FAApplication) activity.getApplication();
        if (app == null) {
            return;
        }

        if (song == null) {
            return;
        }

        Point size = new Point();

        activity.getWindowManager().getDefaultDisplay().getSize(size);

        final Dialog myDialogMetadataEditor = new Dialog(activity);
        myDialogMetadataEditor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialogMetadataEditor.setContentView(R.layout.music_detail_modify_dialog);
        // The height is the screen height minus 38 px, read from the display size just above.
        myDialogMetadataEditor.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (size.y - 38));
        // Back presses and outside touches do not close this dialog.
        myDialogMetadataEditor.setCancelable(false);
        myDialogMetadataEditor.setCanceledOnTouchOutside(false);
        myDialogMetadataEditor.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity.isFinishing()) {
                    return;
                }
            }
        });

        EditText editSongTitle = myDialogMetadataEditor.findViewById(R.id.editSongTitle);
        if (editSongTitle != null) {
            editSongTitle.setEnabled(true);
            editSongTitle.setEnabled(false);
            editSongTitle.setText(song.getSongTitle());
        }

        EditText editSongArtist = myDialogMetadataEditor.findViewById(R.id.editSongArtist);
        if (editSongArtist != null) {
            editSongArtist.setEnabled(true);
            editSongArtist.setEnabled(false);
            editSongArtist.setText(song.getArtistName());
        }

        EditText editSongAlbum = myDialogMetadataEditor.findViewById(R.id.editSongAlbum);
        if (editSongAlbum != null) {
            editSongAlbum.setEnabled(true);
            editSongAlbum.setEnabled(false);
            editSongAlbum.setText(song.getAlbumName());
        }

        EditText editSongYear = myDialogMetadataEditor.findViewById(R.id.editSongYear);
        if (editSongYear != null) {
            editSongYear.setEnabled(true);
            editSongYear.setEnabled(false);
            editSongYear.setText("" + song.getYear());
        }

        TextView editSongDuration = myDialogMetadataEditor.findViewById(R.id.editSongDuration);
        if (editSongDuration != null) {
            editSongDuration.setText(Song.formatDuration(song.getSongDuration()));
        }

        TextView editSongPath = myDialogMetadataEditor.findViewById(R.id.editSongPath);
        if (editSongPath != null) {
            editSongPath.setText("" + song.getSongPath());
        }

        Button saveBtn = myDialogMetadataEditor.findViewById(R.id.btnSave);
        if (saveBtn != null) {
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
            // This handler writes the field text back to the Song and to the MediaStore rows whose
            // DATA column equals the song path. A year that does not parse is stored as 0.
            saveBtn.setOnClickListener(v1 -> {
                try {
                    String title = "";
                    if (editSongTitle.getText() != null) {
                        title = editSongTitle.getText().toString();
                    }
                    String artist = "";
                    if (editSongArtist.getText() != null) {
                        artist = editSongArtist.getText().toString();
                    }
                    String album = "";
                    if (editSongAlbum.getText() != null) {
                        album = editSongAlbum.getText().toString();
                    }
                    String year = "";
                    if (editSongTitle.getText() != null) {
                        year = editSongYear.getText().toString();
                    }

                    int y = 0;
                    try {
                        y = Integer.parseInt(year);
                    }
                    catch (Exception ex){}

                    song.setSongTitle(title);
                    song.setArtistName(artist);
                    song.setAlbumName(album);
                    song.setYear(y);

                    ContentValues data = new ContentValues();
                    data.put(MediaStore.Audio.AudioColumns.TITLE, title);
                    data.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
                    data.put(MediaStore.Audio.AudioColumns.ALBUM, album);
                    data.put(MediaStore.Audio.AudioColumns.YEAR, y);

                    // res is the number of rows updated, and the song list redraws only when at
                    // least one row changed.
                    int res = activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data, MediaStore.Audio.Media.DATA + " =  ? ",
                            new String[] {song.getSongPath()});
                    Log.v(FAParam.TAG, "update status Legacy:" + res);
                    if (res != 0) {
                        mSongsAdapter.notifyDataSetChanged();
                    }

                } catch (Exception ex) {

                    Log.v(FAParam.TAG, "update exception:" + ex.getMessage());
                    Log.v(FAParam.TAG, "update exception:" + ex.toString());
                    ex.printStackTrace();
                }

                myDialogMetadataEditor.dismiss();
            });
        }

        Button closeBtn = myDialogMetadataEditor.findViewById(R.id.btnClose);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(v1 -> {
                myDialogMetadataEditor.dismiss();
            });
        }

        // The keyboard stays hidden when the dialog opens, even though it contains text fields.
        myDialogMetadataEditor.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        myDialogMetadataEditor.show();


    }



    /**
     * Shares the song only if its file exists on disk. It sends the MediaStore content Uri as the
     * stream, with read access granted to whichever app the user picks in the chooser.
     */
    private void shareSong(Song song, String title, String content) {
        if (activity == null) {
            return;
        }

        File file = new File(song.getSongPath());
        if (!file.exists()) {
            return;
        }


        Uri contentUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                song.getSongID());

        Log.v(FAParam.TAG, "contentUri:" + contentUri.toString());

        // setType below clears the data Uri set here, so the intent carries only the audio type
        // and the extras.
        Intent myIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        myIntent.putExtra(Intent.EXTRA_SUBJECT, "" + title);
        myIntent.putExtra(Intent.EXTRA_TEXT, content);
        myIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        myIntent.setType("audio/*");
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(myIntent, "Application chooser");

        activity.startActivity(chooser);
    }




    /**
     * A non-cancelable alert with a single close button. Nothing is shown once the activity is
     * finishing, and the button is styled only after show(), like the other dialogs.
     */
    private void showMessage(String message) {

        AlertDialog.Builder msg = new AlertDialog.Builder(activity);
        msg.setMessage(message);
        msg.setIcon(android.R.drawable.ic_dialog_alert);
        msg.setCancelable(false);
        msg.setPositiveButton(R.string.btn_close, (dialog, which) -> {
            dialog.dismiss();
        });


        if (activity.isFinishing()) {
            return;
        }

        AlertDialog dialog = msg.create();

        dialog.show();

        Button btnProcess = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnProcess.setBackgroundColor(Color.parseColor("#E8E8E8"));
    }

    /**
     * The same alert as showMessage, but closing it also finishes the host activity. Callers keep
     * running after the call and return only on their own terms, because the finish waits for the
     * user's tap.
     */
    private void showMessageAndFinish(String message) {

        AlertDialog.Builder msg = new AlertDialog.Builder(activity);
        msg.setMessage(message);
        msg.setIcon(android.R.drawable.ic_dialog_alert);
        msg.setCancelable(false);
        msg.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });

        if (activity.isFinishing()) {
            return;
        }
        msg.show();
    }



}
