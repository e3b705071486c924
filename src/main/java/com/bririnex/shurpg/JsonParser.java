package com.bririnex.shurpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A data file parser: the file is a JSON array of objects, each with an "id"; build makes one
 * entry. A file that can't be read or an entry that can't be built stops the loading with an
 * exception that names the file's kind and the entry.
 */
abstract class JsonParser<T> implements Registry.Parser<T> {
    private final String kind;

    protected JsonParser(final String kind) {
        this.kind = kind;
    }

    protected abstract T build(String id, JSONObject entry) throws JSONException;

    @Override
    public final Map<String, T> parse(final String text) {
        if (text == null) {
            throw new IllegalArgumentException(kind + ": the file could not be read");
        }
        final Map<String, T> result = new LinkedHashMap<String, T>();
        // Holds the last id read. An error in an entry's own "id", or before it, names the
        // previous entry, or null for the first.
        String id = null;
        try {
            final JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject entry = array.getJSONObject(i);
                id = entry.getString("id");
                // A repeated id replaces the earlier entry but keeps the earlier entry's place in
                // the order.
                result.put(id, build(id, entry));
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IllegalArgumentException(kind + ": bad entry " + id, e);
        }
        return result;
    }
}
