/*
 * Shows a dialog with only a close button, listing the map names of every world segment one per
 * line and marking the map the hero is on.
 */
package com.bririnex.shurpg;

import android.content.Context;

/** The world map (the map button): the places of the world the hero can know. */
public final class GotoAction {
    public static void start(final Context context, final GameState gameState) {
        final StringBuilder places = new StringBuilder();
        for (final WorldMap.Segment segment : gameState.worldMap.segments.values()) {
            for (final String map : segment.positions.keySet()) {
                // With no current field the comparison is with null and is always false, so no map
                // is marked.
                places.append(map).append(map.equals(gameState.setup.field == null ? null : gameState.setup.field.name) ? "（当前）" : "").append('\n');
            }
        }
        // trim drops the final newline.
        new com.bririnex.shurpg.activity.QuickDialog.DialogBuilder(context).setTitle("地图").setMessage(places.toString().trim())
                .setNegativeButtonRes(R.string.dialog_close, (dialog, which) -> dialog.dismiss()).create().show();
    }
}
