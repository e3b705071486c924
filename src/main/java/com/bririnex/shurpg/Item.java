package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

/**
 * Plays the battle's hit effects (EffectTable frames) and tells the battle when one is over.
 */
public final class Item {
    /** Told when an effect has played. */
    public interface BattleCallback {
        void onEffectDone(int step);
    }

    /** Names an item on the map that the player selects or moves. */
    public static final class ItemId {
        public final String id;

        public ItemId(final String id) {
            this.id = id;
        }
    }

    private final GameState gameState;
    /**
     * Posts on the main thread's looper, so the callback runs there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playing;

    public Item(final AppComponents components, final GameState gameState) {
        this.gameState = gameState;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Plays the effect at the tile, then calls back with the step once its frames have run. */
    public void playEffect(final EntryValue point, final EffectTable.EffectType type, final int damage,
                           final BattleCallback callback, final int step) {
        final EffectTable.EffectFrames frames = gameState.visualEffects.get(type);
        // Stays true until the callback below has run.
        playing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playing = false;
                // The step given is passed back as is, so the battle knows which step is over.
                callback.onEffectDone(step);
            }
        }, frames == null ? 0 : (long) frames.frameCount * frames.frameTime);
    }

    /** Takes a defeated monster off the map. */
    public void removeFighter(final PairKey field, final EntityId fighter) {
        // Removed from every team, so a fighter is left in none.
        for (final Team team : field.teams) {
            team.members.remove(fighter);
        }
    }

    /** Defeated monsters, drawn where they fell until the map is left. */
    public final List<EntityId> corpses = new ArrayList<EntityId>();

    public void addCorpse(final PairKey field, final EntityId fighter) {
        corpses.add(fighter);
    }
}
