package com.bririnex.shurpg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A labelled bar: "label current/max" above a bar filled to current out of max. */
public final class RangeBar extends LinearLayout {
    private final TextView label;
    private final ProgressBar bar;
    /**
     * Empty until init, so the label then reads " 3/10".
     */
    private String name = "";

    public RangeBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(label);
        addView(bar);
    }

    /** The bar's fill (a drawable) and its label (a string). */
    public void init(final int drawableRes, final int labelRes) {
        bar.setProgressDrawable(getResources().getDrawable(drawableRes, null));
        name = getResources().getString(labelRes);
    }

    public void setValue(final int max, final int current) {
        // Max is set before progress, because ProgressBar clamps progress to its current max.
        // Setting progress 40 first, under an old max of 30, would leave the bar at 30.
        bar.setMax(max);
        bar.setProgress(current);
        // The label shows the raw values, for example "气血 40/50".
        label.setText(name + " " + current + "/" + max);
    }

    public CharSequence getText() {
        return label.getText();
    }
}
