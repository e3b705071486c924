package com.bririnex.shurpg.view;

import com.bririnex.shurpg.Follower;

/** The hero's status row: a timed effect shown as an icon with its remaining count. */
public class StatusView {
    /** One icon of the row: icon is "sheet:column" of the ui/&lt;sheet&gt;.png strip. */
    public static final class QueueEntry {
        public final String icon;
        public final Follower entry;

        public QueueEntry(final String icon, final Follower entry) {
            this.icon = icon;
            this.entry = entry;
        }
    }
}
