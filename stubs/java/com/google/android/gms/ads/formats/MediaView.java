// Stand-in for the ads SDK (an ad service, not rebuilt here): only the members this app calls.
// There is no ad network here, so every load reports failure to its listener and no ad is ever shown.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
