/*
 * Builds a Quest from each JSON entry that the JsonParser base hands over, translating the quest
 * name and each stage's log text through the asset loader.
 */
package com.bririnex.shurpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a quest file (JSON) into quests: an array of
 * {@code {"id", "name", "stages": [{"progress", "log"}, ...]}}.
 */
public final class QuestParser extends JsonParser<Quest> {
    private final AssetLoader assets;

    public QuestParser(final AssetLoader assets) {
        super("Quests");
        this.assets = assets;
    }

    @Override
    protected Quest build(final String id, final JSONObject entry) throws JSONException {
        final Quest quest = new Quest(id, assets.translate(entry.getString("name")));
        final JSONArray stages = entry.optJSONArray("stages");
        // Without a stages array the loop never runs, and the quest has no stages.
        for (int s = 0; stages != null && s < stages.length(); s++) {
            final JSONObject stage = stages.getJSONObject(s);
            // A stage without progress throws JSONException, and a missing log becomes an empty
            // string before translation.
            quest.stages.add(new Quest.Stage(stage.getInt("progress"), assets.translate(stage.optString("log", ""))));
        }
        return quest;
    }
}
