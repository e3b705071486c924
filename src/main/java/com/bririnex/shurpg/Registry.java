package com.bririnex.shurpg;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Game data of one kind by id, filled from the data files by a parser.
 */
public class Registry<T> {
    /** Turns the text of one data file into entries by id. */
    public interface Parser<T> {
        Map<String, T> parse(String text);
    }

    /**
     * A LinkedHashMap, so getAll keeps the order in which ids were first loaded.
     */
    private final Map<String, T> entries = new LinkedHashMap<String, T>();

    public void load(final Parser<T> parser, final String text) {
        // A later load overwrites entries with the same id.
        entries.putAll(parser.parse(text));
    }

    /** The entry with that id, or null. */
    public T find(final String id) {
        return entries.get(id);
    }

    /**
     * A live view: later loads show through it.
     */
    public Collection<T> getAll() {
        return entries.values();
    }
}
