package tw.dalvomex.musicplayer.musicplaylist.musicapp.extras;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;

/**
 * Small helpers shared by the screens: the saved theme choice, colours and text.
 */
public class Utils {

    public static boolean isThemeInverted(Context context) {
        return context.getSharedPreferences("THEMEDATA", Context.MODE_PRIVATE).getBoolean("THEME_INVERTED", false);
    }

    public static void invertTheme(Context context, boolean inverted) {
        context.getSharedPreferences("THEMEDATA", Context.MODE_PRIVATE).edit()
                .putBoolean("THEME_INVERTED", inverted)
                .commit();
    }

    /**
     * The colour of colorRes, or of defaultColorRes when colorRes cannot be resolved.
     */
    public static int getColorFromResource(Context context, int colorRes, int defaultColorRes) {
        try {
            return ContextCompat.getColor(context, colorRes);
        } catch (Exception e) {
            return ContextCompat.getColor(context, defaultColorRes);
        }
    }

    public static void updateTextView(TextView textView, String text) {
        if (textView != null) textView.setText(text);
    }

    /**
     * Marks the selected card with a stroke of the given colour.
     */
    public static void setCardStroke(Context context, MaterialCardView cardView, int colorRes) {
        cardView.setStrokeWidth((int) (3 * context.getResources().getDisplayMetrics().density));
        cardView.setStrokeColor(getColorFromResource(context, colorRes, colorRes));
    }
}
