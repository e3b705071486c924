package com.bririnex.shurpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a conversation list file (JSON): an array of {@code {"id", "message"}}, giving each
 * conversation's text (what MainGame.showDialog shows) by its id. An NPC names its conversation
 * by id (CharacterCard.phrase).
 */
public final class ConversationListParser implements Registry.Parser<String> {
    private final AssetLoader assets;

    public ConversationListParser(final AssetLoader assets) {
        this.assets = assets;
    }

    @Override
    public Map<String, String> parse(final String text) {
        if (text == null) {
            throw new IllegalArgumentException("Conversations: the file could not be read");
        }
        final Map<String, String> result = new LinkedHashMap<String, String>();
        String id = null;
        try {
            final JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject entry = array.getJSONObject(i);
                id = entry.getString("id");
                result.put(id, assets.translate(entry.getString("message")));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Conversations: bad entry " + id, e);
        }
        return result;
    }
}
