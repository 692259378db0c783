/*
 * Builds the playback notification from the current song of the service's MediaPlayerHolder, with
 * previous, play-pause and next actions sent as broadcasts that only this app's package receives.
 * createNotification first makes sure the channel exists on Android O and later. It then builds a
 * fresh builder on every call and keeps it, so getNotificationBuilder returns null until the first
 * call. A color set through setAccentColor only shows on the next createNotification.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.MainFragmentActivity;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.extras.Utils;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

/**
 * Builds the playback notification: the current song, and previous / play-pause / next actions
 * that MediaPlayerHolder's receiver handles.
 */
public class MusicNotificationManager {
    public static final int NOTIFICATION_ID = 101;
    /**
     * These action strings are the whole contract with the receiver that handles the buttons, so a
     * receiver must filter on exactly these values.
     */
    static final String PREV_ACTION = "tw.dalvomex.musicplayer.musicplaylist.musicapp.PREV";
    static final String PLAY_PAUSE_ACTION = "tw.dalvomex.musicplayer.musicplaylist.musicapp.PLAYPAUSE";
    static final String NEXT_ACTION = "tw.dalvomex.musicplayer.musicplaylist.musicapp.NEXT";
    private static final String CHANNEL_ID = "tw.dalvomex.musicplayer.musicplaylist.musicapp.CHANNEL_ID";

    private final MusicService mMusicService;
    private final NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Holds a color resource id, not a color value; createNotification passes it to
     * Utils.getColorFromResource together with dark_gray.
     */
    private int mAccent = R.color.dark_gray;

    MusicNotificationManager(MusicService musicService) {
        mMusicService = musicService;
        mNotificationManager = (NotificationManager) musicService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setAccentColor(int colorRes) {
        mAccent = colorRes;
    }

    public final NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public final NotificationCompat.Builder getNotificationBuilder() {
        return mNotificationBuilder;
    }

    /**
     * setPackage keeps the broadcast inside this app. FLAG_IMMUTABLE stops the receiving side from
     * filling in the intent, and recent Android versions require a mutability flag. Each action
     * passes its own request code: 1, 2 or 3.
     */
    private PendingIntent playerAction(String action, int requestCode) {
        Intent intent = new Intent(action).setPackage(mMusicService.getPackageName());
        return PendingIntent.getBroadcast(mMusicService, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public Notification createNotification() {
        MediaPlayerHolder holder = mMusicService.getMediaPlayerHolder();
        // With no current song, the notification shows the fields of Song.EMPTY_SONG, so the title
        // and text calls never run on null.
        Song song = holder.getCurrentSong() != null ? holder.getCurrentSong() : Song.EMPTY_SONG;

        // Channels exist only from Android O on. The check creates the channel once;
        // IMPORTANCE_LOW shows the notification without a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mMusicService.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        // CLEAR_TOP together with SINGLE_TOP brings back an existing MainFragmentActivity instead
        // of stacking a second one when the notification is tapped.
        Intent openIntent = new Intent(mMusicService, MainFragmentActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(mMusicService, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);

        mNotificationBuilder = new NotificationCompat.Builder(mMusicService, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_music)
                .setColor(Utils.getColorFromResource(mMusicService, mAccent, R.color.dark_gray))
                .setContentTitle(song.getSongTitle())
                .setContentText(song.getArtistName())
                .setContentIntent(contentIntent)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_skip_prev, mMusicService.getString(R.string.text_previous), playerAction(PREV_ACTION, 1))
                .addAction(holder.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play,
                        mMusicService.getString(R.string.text_play_pause), playerAction(PLAY_PAUSE_ACTION, 2))
                .addAction(R.drawable.ic_skip_next, mMusicService.getString(R.string.text_next), playerAction(NEXT_ACTION, 3));
        return mNotificationBuilder.build();
    }
}
