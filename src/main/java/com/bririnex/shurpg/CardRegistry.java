package com.bririnex.shurpg;

/**
 * The monster types (CharacterCards) by id. Old save files named a card by its number: its place
 * in the order the cards were loaded.
 */
public final class CardRegistry extends Registry<CharacterCard> {
    /** The cards of that kind. */
    public java.util.ArrayList<CharacterCard> lookup(final CharacterCard.Kind kind) {
        final java.util.ArrayList<CharacterCard> cards = new java.util.ArrayList<CharacterCard>();
        for (final CharacterCard card : getAll()) {
            if (card.kind == kind) {
                cards.add(card);
            }
        }
        return cards;
    }

    public CharacterCard getCardByLegacyId(final String legacyId) {
        // The index follows getAll's order, so legacy ids only stay valid while cards load in the
        // same order.
        int index = 0;
        for (final CharacterCard card : getAll()) {
            // Compared as text, so "07" never matches card 7.
            if (String.valueOf(index++).equals(legacyId)) {
                return card;
            }
        }
        return null;
    }
}
