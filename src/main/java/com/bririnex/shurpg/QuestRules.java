package com.bririnex.shurpg;

/**
 * The rules for quests: whether a requirement is met, and completing it.
 */
public final class QuestRules {
    private final AppComponents components;
    private final GameState gameState;

    public QuestRules(final AppComponents components, final GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }
}
