package com.bririnex.shurpg;

import android.content.res.Resources;
import android.widget.TextView;

/**
 * Puts the picture that the game data names for an item or a fighter ("image" or "image:cell")
 * beside a TextView's text. The game's images hold one picture each, so the whole image is shown;
 * an image the app does not ship leaves the text without one.
 */
public final class TileIcons {
    /** The items' icons (GameState.display). */
    public static final class Items {
        public void applyTo(final Resources res, final TextView view, final GameEvent item) {
            show(res, view, item.iconId);
        }
    }

    /** The fighters' pictures (GameState.portrait). */
    public static final class Fighters {
        public void bind(final Resources res, final TextView view, final EntityId fighter) {
            show(res, view, fighter.info().icon);
        }
    }

    private static void show(final Resources res, final TextView view, final String imageRef) {
        final int colon = imageRef.indexOf(':');
        final String name = colon < 0 ? imageRef : imageRef.substring(0, colon);
        view.setCompoundDrawablesWithIntrinsicBounds(res.getIdentifier(name, "drawable", view.getContext().getPackageName()), 0, 0, 0);
    }
}
