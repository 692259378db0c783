package tw.dalvomex.musicplayer.musicplaylist.musicapp.playback;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.widget.Toast;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;

public class EqualizerUtils {

    /**
     * Whether any activity shows the system audio-effect panel.
     */
    public static boolean hasEqualizer(Context context) {
        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        return effects.resolveActivity(context.getPackageManager()) != null;
    }

    public static void notifyNoSessionId(Context context) {
        Toast.makeText(context, context.getString(R.string.msg_no_session), Toast.LENGTH_SHORT).show();
    }
}
