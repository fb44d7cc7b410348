/*
 * Plain stand-in for the Vitamio widget io.vov.vitamio.widget.MediaController: an empty FrameLayout
 * that VideoView keeps a reference to. It shows no controls.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

    public MediaController(Context context) {
        super(context);
    }
}
