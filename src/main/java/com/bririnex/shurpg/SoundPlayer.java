package com.bririnex.shurpg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

/**
 * Plays the game's short sounds (assets/sounds/&lt;name&gt;.wav) through libGDX once the game screen
 * has brought audio up.
 */
public final class SoundPlayer {
    public static void play(final String name, final float volume, final boolean loop) {
        // Before the game screen brings audio up, Gdx.audio is null and the sound is dropped
        // without an error.
        if (Gdx.audio == null) {
            return;
        }
        final Sound sound = Gdx.audio.newSound(Gdx.files.internal("sounds/" + name + ".wav"));
        if (loop) {
            sound.loop(volume);
        } else {
            sound.play(volume);
        }
    }
}
