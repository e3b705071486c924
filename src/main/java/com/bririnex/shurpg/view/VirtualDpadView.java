/*
 * Stacks three centred rows of arrow buttons, with up on top, left and right together in the
 * middle and down at the bottom. Each button keeps its own fixed step and hands it to whichever
 * listener is set when it is clicked.
 */
package com.bririnex.shurpg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bririnex.shurpg.R;

/** The on-screen d-pad: four arrows, each handing its step (x right, y down) to the listener. */
public class VirtualDpadView extends LinearLayout {
    public interface Listener {
        void onDpad(int dx, int dy);
    }

    /**
     * Null until setListener runs; clicks are ignored while it is null.
     */
    private Listener listener;

    public VirtualDpadView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Up steps y by -1 because y grows downward; down steps it by +1.
        addView(row(context, arrow(context, R.id.dpad_up, "↑", 0, -1)));
        addView(row(context, arrow(context, R.id.dpad_left, "←", -1, 0), arrow(context, R.id.dpad_right, "→", 1, 0)));
        addView(row(context, arrow(context, R.id.dpad_down, "↓", 0, 1)));
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    private static LinearLayout row(final Context context, final Button... arrows) {
        final LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        for (final Button arrow : arrows) {
            row.addView(arrow);
        }
        return row;
    }

    private Button arrow(final Context context, final int id, final String text, final int dx, final int dy) {
        final Button arrow = new Button(context);
        arrow.setId(id);
        arrow.setText(text);
        // The listener is read at click time, so a later setListener call also affects buttons
        // already built.
        arrow.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDpad(dx, dy);
            }
        });
        return arrow;
    }
}
