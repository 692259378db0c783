/*
 * Android service that owns one MediaPlayerHolder and one MusicNotificationManager for its whole
 * life: both are created in onCreate and reached by bound clients through LocalBinder.getInstance.
 * The holder's receiver for notification actions is registered in onCreate and unregistered in
 * onDestroy before the player is released.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.playback;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Started and bound service that owns the one player and its notification, so playback goes on
 * while no screen is shown.
 */
public class MusicService extends Service {

    private final IBinder mIBinder = new LocalBinder();
    private MediaPlayerHolder mMediaPlayerHolder;
    private MusicNotificationManager mMusicNotificationManager;
    /**
     * Nothing in this class changes the flag; it is only set and read through the two accessors
     * below.
     */
    private boolean sRestoredFromPause = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayerHolder = new MediaPlayerHolder(this);
        mMusicNotificationManager = new MusicNotificationManager(this);
        mMediaPlayerHolder.registerNotificationActionsReceiver(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the service, it does not recreate it until
        // something starts or binds it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public void onDestroy() {
        // The receiver goes first, so no notification action reaches the holder after release.
        mMediaPlayerHolder.registerNotificationActionsReceiver(false);
        mMediaPlayerHolder.release();
        super.onDestroy();
    }

    public final boolean isRestoredFromPause() {
        return sRestoredFromPause;
    }

    public void setRestoredFromPause(boolean restore) {
        sRestoredFromPause = restore;
    }

    public final MediaPlayerHolder getMediaPlayerHolder() {
        return mMediaPlayerHolder;
    }

    public MusicNotificationManager getMusicNotificationManager() {
        return mMusicNotificationManager;
    }

    /**
     * Hands back the service object itself, so bound clients call it directly; this only works
     * inside the same process.
     */
    public class LocalBinder extends Binder {
        public MusicService getInstance() {
            return MusicService.this;
        }
    }
}
