package com.bririnex.shurpg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a conversation list file (JSON): an array of {@code {"id", "message"}}, giving each
 * conversation's text (what MainGame.showDialog shows) by its id. An NPC names its conversation
 * by id (CharacterCard.phrase).
 */
public final class ConversationListParser extends JsonParser<String> {
    private final AssetLoader assets;

    public ConversationListParser(final AssetLoader assets) {
        super("Conversations");
        this.assets = assets;
    }

    @Override
    protected String build(final String id, final JSONObject entry) throws JSONException {
        // getString throws when message is missing, failing the entry; the stored text is already
        // translated.
        return assets.translate(entry.getString("message"));
    }
}
