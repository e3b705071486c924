package com.bririnex.shurpg;

import android.content.res.AssetManager;
import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Opens the game's assets while the data loads. The parsers pass the texts shown to the player
 * through translate: when the assets hold translation/&lt;language&gt;.json (a JSON object from
 * the data's text to the translated text) for the device's language, the text is translated, else
 * it is kept as written.
 */
public final class AssetLoader {
    private final Map<String, String> translations = new HashMap<String, String>();

    public AssetLoader(final AssetManager assets, final Resources res) {
        // Only the language part of the locale counts, so pt_BR and pt_PT both use
        // translation/pt.json.
        final String language = res.getConfiguration().locale.getLanguage();
        final InputStream in;
        try {
            in = assets.open("translation/" + language + ".json");
        } catch (IOException e) {
            return; // no translation for this language: texts stay as written
        }
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            // The loop stops at end of stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // Decoded once every byte has arrived, so a multi-byte character split across two
            // reads stays whole.
            final JSONObject table = new JSONObject(bytes.toString("UTF-8"));
            for (final Iterator<String> keys = table.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                translations.put(key, table.getString(key));
            }
        } catch (IOException | JSONException e) {
            // Entries put before the failure stay in use; the loader still comes up.
            GameLog.log("ERROR: Reading translation " + language + " failed. " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing left to read
            }
        }
    }

    /** The text in the device's language; null stays null. */
    public String translate(final String text) {
        if (text == null) {
            return null;
        }
        // Text with no entry is returned unchanged.
        final String translated = translations.get(text);
        return translated == null ? text : translated;
    }

    /** Drops the translations once every parser has run. */
    public void release() {
        translations.clear();
    }
}
