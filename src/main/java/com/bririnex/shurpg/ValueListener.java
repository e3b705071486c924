/*
 * Callbacks reporting an int amount that was added or removed.
 */
package com.bririnex.shurpg;

public interface ValueListener {
    void onValueAdded(int amount);
    void onValueRemoved(int amount);
}
