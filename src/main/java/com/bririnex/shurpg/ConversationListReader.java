package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.Collection;

/** Reads the conversation ids of one conversation list file. */
public final class ConversationListReader {
    public Collection<String> parse(final ConversationListParser parser, final String text) {
        // Copies the ids into a new list; the parsed texts are dropped.
        return new ArrayList<String>(parser.parse(text).keySet());
    }
}
