package tw.dalvomex.musicplayer.musicplaylist.musicapp.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAParam;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.MusicPlayerParam;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

/**
 * The PlayerAdapter of MusicService: one MediaPlayer playing the current song of a queue, with
 * repeat states, a sleep deadline and the notification's actions.
 */
public class MediaPlayerHolder implements PlayerAdapter, MediaPlayer.OnCompletionListener {

    /**
     * The previous button goes back to the start of the song after this much play, else to the
     * previous song.
     */
    private static final int INSTANT_RESET_MILLIS = 3000;
    private static final int POSITION_UPDATE_MILLIS = 1000;

    private final MusicService mMusicService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private PlaybackInfoListener mPlaybackInfoListener;
    private Song mSelectedSong;
    private List<Song> mSongs;
    private Playlist mPlaylist;
    private @PlaybackInfoListener.State int mState = PlaybackInfoListener.State.INVALID;
    private int mRepeatState = MusicPlayerParam.REPEAT_ALL;
    private boolean sReplaySong = false;
    private BroadcastReceiver mNotificationActionsReceiver;

    private final Runnable mPositionUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPlaybackInfoListener != null && mMediaPlayer != null) {
                mPlaybackInfoListener.onPositionChanged(mMediaPlayer.getCurrentPosition());
            }
            mHandler.postDelayed(this, POSITION_UPDATE_MILLIS);
        }
    };

    private final Runnable mSleepTimer = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) resumeOrPause();
        }
    };

    MediaPlayerHolder(MusicService musicService) {
        mMusicService = musicService;
    }

    @Override
    public void setPlaybackInfoListener(PlaybackInfoListener listener) {
        mPlaybackInfoListener = listener;
    }

    private void setStatus(@PlaybackInfoListener.State int state) {
        mState = state;
        if (mPlaybackInfoListener != null) mPlaybackInfoListener.onStateChanged(state);
    }

    private void updateNotification() {
        MusicNotificationManager manager = mMusicService.getMusicNotificationManager();
        manager.getNotificationManager().notify(MusicNotificationManager.NOTIFICATION_ID, manager.createNotification());
    }

    @Override
    public void setCurrentSong(Song item, List<Song> songList, Playlist playlist) {
        mSelectedSong = item;
        mSongs = songList;
        mPlaylist = playlist;
    }

    @Override
    public Song getCurrentSong() {
        return mSelectedSong;
    }

    @Override
    public Playlist getCurrentPlaylist() {
        return mPlaylist;
    }

    @Override
    public void musicPlay(Song item) {
        initialMediaPlayer(item);
    }

    @Override
    public void initialMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
        }
    }

    @Override
    public void initialMediaPlayer(Song item) {
        mSelectedSong = item;
        try {
            initialMediaPlayer();
            mMediaPlayer.reset();
            String path = item.getSongPath();
            if (path.startsWith("content:") || path.startsWith("file:")) {
                mMediaPlayer.setDataSource(mMusicService, Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            setStatus(PlaybackInfoListener.State.PLAYING);
        } catch (Exception e) {
            Log.v(FAParam.TAG, "cannot play " + item.getSongPath() + ": " + e);
        }
    }

    @Override
    public boolean isMediaPlayer() {
        return mMediaPlayer != null;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public int getPlayerPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void resumeOrPause() {
        if (mMediaPlayer == null) return;
        if (isPlaying()) {
            mMediaPlayer.pause();
            setStatus(PlaybackInfoListener.State.PAUSED);
        } else {
            mMediaPlayer.start();
            setStatus(PlaybackInfoListener.State.RESUMED);
        }
        updateNotification();
    }

    @Override
    public void seekTo(int position) {
        if (mMediaPlayer != null) mMediaPlayer.seekTo(position);
    }

    /**
     * Next or previous song of the queue, wrapping round at either end.
     */
    @Override
    public void skip(boolean isNext) {
        if (mSongs == null || mSongs.isEmpty()) return;
        int index = mSongs.indexOf(mSelectedSong) + (isNext ? 1 : -1);
        musicPlay(mSongs.get((index + mSongs.size()) % mSongs.size()));
    }

    @Override
    public void instantReset() {
        if (getPlayerPosition() > INSTANT_RESET_MILLIS) {
            seekTo(0);
        } else {
            skip(false);
        }
    }

    @Override
    public int repeatStateChange() {
        if (mRepeatState == MusicPlayerParam.REPEAT_NON) {
            mRepeatState = MusicPlayerParam.REPEAT_ONE;
        } else if (mRepeatState == MusicPlayerParam.REPEAT_ONE) {
            mRepeatState = MusicPlayerParam.REPEAT_ALL;
        } else {
            mRepeatState = MusicPlayerParam.REPEAT_NON;
        }
        return mRepeatState;
    }

    @Override
    public void setRepeatState(int repeatState) {
        mRepeatState = repeatState;
    }

    @Override
    public int getRepeatState() {
        return mRepeatState;
    }

    @Override
    public void reset() {
        sReplaySong = !sReplaySong;
    }

    @Override
    public boolean isReset() {
        return sReplaySong;
    }

    /**
     * Repeat one (or a reset) plays the song again, repeat all the next one, wrapping round, and
     * no repeat the next one while there is one. Else playback has ended.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        boolean hasNext = mSongs != null && mSongs.indexOf(mSelectedSong) < mSongs.size() - 1;
        if (sReplaySong || mRepeatState == MusicPlayerParam.REPEAT_ONE) {
            sReplaySong = false;
            musicPlay(mSelectedSong);
        } else if (mRepeatState == MusicPlayerParam.REPEAT_ALL || hasNext) {
            skip(true);
        } else {
            if (mPlaybackInfoListener != null) mPlaybackInfoListener.onPlaybackCompleted(true);
            return;
        }
        if (mPlaybackInfoListener != null) mPlaybackInfoListener.onPlaybackCompleted(false);
    }

    @Override
    public void setServiceStateCompleted() {
        mState = PlaybackInfoListener.State.COMPLETED;
        updateNotification();
    }

    @Override
    public void onResumeActivity() {
        mHandler.removeCallbacks(mPositionUpdater);
        mHandler.post(mPositionUpdater);
    }

    @Override
    public void onPauseActivity() {
        mHandler.removeCallbacks(mPositionUpdater);
    }

    /**
     * An absolute deadline in System.currentTimeMillis() milliseconds; 0 clears it.
     */
    @Override
    public void setSleepTime(long times) {
        mHandler.removeCallbacks(mSleepTimer);
        if (times != 0) {
            mHandler.postDelayed(mSleepTimer, Math.max(0, times - System.currentTimeMillis()));
        }
    }

    @Override
    public void openEqualizer(Activity activity) {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mMediaPlayer.getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void registerNotificationActionsReceiver(boolean isRegister) {
        if (isRegister && mNotificationActionsReceiver == null) {
            mNotificationActionsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mSelectedSong == null) return;
                    String action = intent.getAction();
                    if (MusicNotificationManager.PREV_ACTION.equals(action)) {
                        instantReset();
                    } else if (MusicNotificationManager.PLAY_PAUSE_ACTION.equals(action)) {
                        resumeOrPause();
                    } else if (MusicNotificationManager.NEXT_ACTION.equals(action)) {
                        skip(true);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(MusicNotificationManager.PREV_ACTION);
            filter.addAction(MusicNotificationManager.PLAY_PAUSE_ACTION);
            filter.addAction(MusicNotificationManager.NEXT_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mMusicService.registerReceiver(mNotificationActionsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mMusicService.registerReceiver(mNotificationActionsReceiver, filter);
            }
        } else if (!isRegister && mNotificationActionsReceiver != null) {
            mMusicService.unregisterReceiver(mNotificationActionsReceiver);
            mNotificationActionsReceiver = null;
        }
    }

    @Override
    public void release() {
        mHandler.removeCallbacks(mPositionUpdater);
        mHandler.removeCallbacks(mSleepTimer);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
