package com.bririnex.shurpg;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** The area of the battle HUD a strike aims at; active while the hero is striking. */
public class HitBox extends Actor {
    private boolean active;

    /**
     * Set while the hero is striking, cleared after.
     */
    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
