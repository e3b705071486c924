package com.bririnex.shurpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a quest file (JSON) into quests: an array of
 * {@code {"id", "name", "stages": [{"progress", "log"}, ...]}}.
 */
public final class QuestParser implements Registry.Parser<Quest> {
    private final AssetLoader assets;

    public QuestParser(final AssetLoader assets) {
        this.assets = assets;
    }

    @Override
    public Map<String, Quest> parse(final String text) {
        if (text == null) {
            throw new IllegalArgumentException("Quests: the file could not be read");
        }
        final Map<String, Quest> result = new LinkedHashMap<String, Quest>();
        String id = null;
        try {
            final JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject entry = array.getJSONObject(i);
                id = entry.getString("id");
                final Quest quest = new Quest(id, assets.translate(entry.getString("name")));
                final JSONArray stages = entry.optJSONArray("stages");
                for (int s = 0; stages != null && s < stages.length(); s++) {
                    final JSONObject stage = stages.getJSONObject(s);
                    quest.stages.add(new Quest.Stage(stage.getInt("progress"), assets.translate(stage.optString("log", ""))));
                }
                result.put(id, quest);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Quests: bad entry " + id, e);
        }
        return result;
    }
}
