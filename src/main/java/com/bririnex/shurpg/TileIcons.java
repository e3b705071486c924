package com.bririnex.shurpg;

import android.content.res.Resources;
import android.widget.TextView;

import java.util.HashSet;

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

        /** The drawable ids of the icons of the items in the bag (0, left out, for none). */
        public HashSet<Integer> collectIds(final ItemEntry bag) {
            final HashSet<Integer> ids = new HashSet<Integer>();
            for (final ItemEntry.Slot entry : bag.entries()) {
                final int id = iconId(entry.item);
                // Id 0 means the app has no such image, so it is left out and never loaded.
                if (id != 0) {
                    ids.add(id);
                }
            }
            return ids;
        }

        /** Loads the icons with those drawable ids. */
        public ShopItemList buildItemList(final HashSet<Integer> ids, final Resources res) {
            final ShopItemList icons = new ShopItemList();
            for (final int id : ids) {
                // The ids are a set, so each icon is loaded once however many bag entries share
                // it.
                icons.put(id, res.getDrawable(id, null));
            }
            return icons;
        }

        /** Puts the item's icon, from the loaded ones, beside the view's text. */
        public void applyTo(final ShopItemList icons, final TextView view, final GameEvent item) {
            // An icon that was not loaded comes back null, which leaves the text without a
            // picture.
            view.setCompoundDrawablesWithIntrinsicBounds(icons.get(iconId(item)), null, null, null);
        }

        /** The drawable id of the item's icon (the image its iconId names), 0 when the app has none. */
        public int iconId(final GameEvent item) {
            final int colon = item.iconId.indexOf(':');
            try {
                // Reflection on R.drawable: the name before any colon must be a field there. The
                // cell part is ignored because each image holds one picture.
                return R.drawable.class.getField(colon < 0 ? item.iconId : item.iconId.substring(0, colon)).getInt(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                return 0;
            }
        }
    }

    /** The fighters' pictures (GameState.portrait). */
    public static final class Fighters {
        public void bind(final Resources res, final TextView view, final EntityId fighter) {
            show(res, view, fighter.stats().icon);
        }
    }

    private static void show(final Resources res, final TextView view, final String imageRef) {
        final int colon = imageRef.indexOf(':');
        final String name = colon < 0 ? imageRef : imageRef.substring(0, colon);
        // getIdentifier gives 0 for a name the app lacks, and resource id 0 sets no drawable.
        view.setCompoundDrawablesWithIntrinsicBounds(res.getIdentifier(name, "drawable", view.getContext().getPackageName()), 0, 0, 0);
    }
}
