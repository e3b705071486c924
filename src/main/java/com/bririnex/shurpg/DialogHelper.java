package com.bririnex.shurpg;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** The game's toasts for longer texts. */
public final class DialogHelper {
    /** The toast's own look: the only style there is. */
    public static final int defaultStyle = 0;

    /** A toast of the text; centred on the screen when centred is set. The caller shows it. */
    public static Toast show(final Context context, final String text, final int duration, final int style, final boolean centred) {
        final Toast toast = Toast.makeText(context, text, duration);
        if (centred) {
            // Offsets 0, 0 put it at the exact centre; otherwise the toast keeps its default
            // position.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast;
    }
}
