package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;

/**
 * The map controller: what happens to the hero and the map when a battle ends.
 */
public final class MapController {
    private final AppComponents components;
    private final GameState gameState;

    public MapController(final AppComponents components, final GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }

    /** The map screens: told when the hero falls (onHeroDefeated with the experience lost, none here). */
    public final PageEventDispatcher listeners = new PageEventDispatcher();

    /**
     * The hero fell: the battle ends without rewards, the hero is revived with full pools and the
     * death sound plays.
     */
    public void showGameOver() {
        // The battle is closed with no rewards before the pools are refilled.
        components.battleController.finish(false);
        final PlayerStats hero = gameState.renderState.stats;
        hero.guard.fill();
        hero.gauge.fill();
        hero.focus.fill();
        SoundPlayer.play("death", 1, false);
        listeners.onHeroDefeated(0);
    }

    /** A challenge ended: the map is rebuilt without the opponent on the next frame. */
    public void endChallenge() {
        // Only sets the flag. The rebuild itself runs later from the screen.
        CalnoroApplication.sMapRebuildPending = true;
    }

    /**
     * The map being rebuilt (the screen's next frame after sMapRebuildPending): while a challenge is
     * armed (CalnoroApplication.getChallengeOpponent) its opponent stands on the tile right of the hero, in
     * a team of its own (card tiaozhanwj01); once the challenge is over that team is left out.
     */
    public void placeChallenger(final PairKey map, final EntryValue hero) {
        final EntityId opponent = CalnoroApplication.getChallengeOpponent();
        final List<Team> teams = new ArrayList<Team>();
        // Any earlier challenge team is dropped every time, so at most one is left after the
        // rebuild.
        for (final Team team : map.teams) {
            if (!team.names.contains("tiaozhanwj01")) {
                teams.add(team);
            }
        }
        if (opponent != null) {
            // The opponent goes on the hero's x plus one, whatever already stands there, and the
            // new team goes last.
            final Team team = new Team(new MapArea(hero.x + 1, hero.y, 1, 1));
            team.names.add("tiaozhanwj01");
            opponent.position.x = hero.x + 1;
            opponent.position.y = hero.y;
            team.members.add(opponent);
            teams.add(team);
        }
        // A new array replaces map.teams, and the old array is left as it was.
        map.teams = teams.toArray(new Team[0]);
    }
}
