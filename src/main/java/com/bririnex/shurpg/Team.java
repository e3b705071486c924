package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of monsters that spawn together in one area of a map.
 */
public final class Team {
    /**
     * TmxMapReader adds the spawn's card id here, once per team.
     */
    public final List<String> names = new ArrayList<String>();
    public final List<EntityId> members = new ArrayList<EntityId>();
    public final MapArea spawn;

    public Team(final MapArea spawn) {
        this.spawn = spawn;
    }
}
