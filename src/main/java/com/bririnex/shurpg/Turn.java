package com.bririnex.shurpg;

/**
 * The state of the battle in progress: whether one is pending, whose turn it is, and the enemy and
 * tile the player selected.
 */
public final class Turn {
    /**
     * All fields start false or null until a battle sets them.
     */
    public boolean pending;
    public boolean playerTurn;
    public boolean active;
    public EntityId selectedEnemy;
    public EntryValue selectedPoint;
}
