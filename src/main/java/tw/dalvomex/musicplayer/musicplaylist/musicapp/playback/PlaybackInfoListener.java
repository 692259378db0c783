/*
 * Empty callbacks a subclass overrides selectively; State names the int codes given to
 * onStateChanged.
 */
package tw.dalvomex.musicplayer.musicplaylist.musicapp.playback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class PlaybackInfoListener {

    /**
     * Source-only retention: the annotation marks allowed int values for tooling and is absent at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int INVALID = -1;
        int PAUSED = 1;
        int PLAYING = 0;
        int COMPLETED = 2;
        int RESUMED = 3;
    }

    public void onPositionChanged(int position) {
    }

    public void onStateChanged(@State int state) {
    }

    public void onPlaybackCompleted(boolean hasServiceStopped) {
    }
}
