package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Vitamio's MediaController, which no registry serves. The activities clear it from
 * the VideoView right after setting it, so it shows nothing.
 */
public class MediaController extends FrameLayout {
    public MediaController(Context context) {
        super(context);
    }
}
