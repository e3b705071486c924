package com.bririnex.shurpg;

/**
 * The monster types (CharacterCards) by id. Old save files named a card by its number: its place
 * in the order the cards were loaded.
 */
public final class CardRegistry extends Registry<CharacterCard> {
    public CharacterCard getCardByLegacyId(final String legacyId) {
        int index = 0;
        for (final CharacterCard card : getAll()) {
            if (String.valueOf(index++).equals(legacyId)) {
                return card;
            }
        }
        return null;
    }
}
