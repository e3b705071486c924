package com.bririnex.shurpg;

import com.badlogic.gdx.math.Vector2;

/** A text that FloatingTextActor draws rising from position: time is its age in seconds. */
public class FloatingLabel {
    public final String text;
    public final Vector2 position;
    public final float riseSpeed;
    /**
     * Starts at 0 and grows as the label is drawn.
     */
    public float time;

    public FloatingLabel(final String text, final Vector2 position, final float riseSpeed) {
        this.text = text;
        // The vector given is kept, not copied; changing it moves the label.
        this.position = position;
        this.riseSpeed = riseSpeed;
    }
}
