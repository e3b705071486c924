package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;

/**
 * The last step of the hero's stat refresh (CombatStatManager.finishPlayerTurn): what the hero's
 * hits do to the target are the modifiers of the items it wears, as a monster's are its card's.
 */
public final class TurnHooks {
    public static void onPlayerTurn(final PlayerStats player) {
        final List<ItemModifier> effects = new ArrayList<ItemModifier>();
        // Slots are visited in their declaration order, which becomes the order of the effects.
        for (final BuffType.Slot slot : BuffType.Slot.values()) {
            final GameEvent item = player.bag.getEquipped(slot);
            if (item != null && item.modifier != null) {
                effects.add(item.modifier);
            }
        }
        // No worn modifiers leaves hitEffects null, not an empty array.
        player.hitEffects = effects.isEmpty() ? null : effects.toArray(new ItemModifier[0]);
    }
}
