package com.bririnex.shurpg;

/**
 * Callbacks for an entity being shown, hidden, moved or removed, and for the whole set being
 * cleared, reset or paused.
 */
public interface EventListener {
    void onShowing(EntityId entity, EventArgs args);
    void onShown(EntityId entity, EventArgs args);
    void onHiding(EntityId entity, EventArgs args);
    void onHidden(EntityId entity, EventArgs args);
    void onMoving(EntityId entity, EventArgs args);
    void onMoved(EntityId entity, EventArgs args);
    void onRemoving(EntityId entity);
    void onRemoved(EntityId entity);
    void onCleared();
    void onReset();
    void onPaused();
}
