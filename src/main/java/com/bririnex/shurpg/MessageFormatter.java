package com.bririnex.shurpg;

import android.content.res.Resources;

/** The texts of the Android game screen's status line. */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static final class Formatter {
        private final Resources resources;

        public Formatter(final GameState gameState, final AppComponents components, final Resources resources) {
            this.resources = resources;
        }

        /** What the status line says about equipment the hero stepped on, by its kind; null for none. */
        public String format(final Equipment.Status kind) {
            if (kind == null) {
                // With no equipment underfoot there is no status text.
                return null;
            }
            switch (kind) {
                case rest:
                    return resources.getString(R.string.equipment_message_rest);
                case keyarea:
                    return resources.getString(R.string.equipment_message_keyarea);
                // Every kind other than rest and keyarea, including any kind added later, shows
                // the found message.
                default:
                    return resources.getString(R.string.equipment_message_found);
            }
        }
    }
}
