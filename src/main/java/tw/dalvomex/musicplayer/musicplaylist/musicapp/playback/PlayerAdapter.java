/*
 * Contract for a music player that plays, pauses, seeks and skips songs within a song list and
 * playlist, and also covers repeat mode, a sleep timer, an equalizer and a notification action
 * receiver. Implementations report progress through a PlaybackInfoListener supplied by
 * setPlaybackInfoListener. Two hooks receive the activity's resume and pause.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.playback;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.List;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

public interface PlayerAdapter {
    void musicPlay(Song item);

    void resumeOrPause();

    void seekTo(int position);

    void setCurrentSong(Song item, List<Song> songList, Playlist playlist);

    void skip(boolean isNext);

    boolean isPlaying();

    boolean isReset();

    Song getCurrentSong();

    int getState();

    void release();

    void instantReset();

    int getPlayerPosition();

    boolean isMediaPlayer();

    MediaPlayer getMediaPlayer();

    void initialMediaPlayer(Song item);

    void initialMediaPlayer();

    void setServiceStateCompleted();

    int repeatStateChange();

    void setRepeatState(int repeatState);

    int getRepeatState();

    void onResumeActivity();

    void onPauseActivity();

    void setPlaybackInfoListener(PlaybackInfoListener listener);

    void reset();

    void setSleepTime(long times);

    Playlist getCurrentPlaylist();

    void openEqualizer(Activity activity);

    void registerNotificationActionsReceiver(boolean isRegister);

}
