package com.bririnex.shurpg;

/**
 * Finds monsters on the current map.
 */
public final class FieldQuery {
    /** The living monster closest to the hero, or null; people (kind npc) are not enemies. */
    public static EntityId nearestEnemy(final PairKey field, final PlayerStats hero) {
        EntityId nearest = null;
        // Starts above any real distance, so the first living enemy is always taken.
        int best = Integer.MAX_VALUE;
        for (final Team team : field.teams) {
            for (final EntityId fighter : team.members) {
                // Steps counted with diagonals as one: a monster 3 right and 4 down is 4 away.
                final int distance = Math.max(Math.abs(fighter.position.x - hero.position.x), Math.abs(fighter.position.y - hero.position.y));
                // Strict less-than: of two at the same distance, the one found first is kept.
                if (fighter.isAlive() && fighter.kind() != CharacterCard.Kind.npc && distance < best) {
                    best = distance;
                    nearest = fighter;
                }
            }
        }
        // Null when the map has no living monster but people.
        return nearest;
    }
}
