/*
 * Walks the world map XML once with a pull parser and fills the world map's segments. A segment
 * tag opens a new Segment registered under its id, and a map tag inside it records that map's tile
 * position. The closing segment tag ends the current segment. setMaps must already have run, since
 * every map id is checked against the known maps. Any read error or broken rule surfaces as an
 * IllegalStateException.
 */
package com.bririnex.shurpg;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the world map (res/xml/worldmap.xml):
 * {@code <worldmap><segment id="..."><map id="home" x="0" y="0"/>...</segment></worldmap>}.
 * Every map it names must be one of the maps already set on the world map.
 */
public final class WorldMapParser {
    private WorldMapParser() {
    }

    public static void parse(final Resources res, final int xmlId, final WorldMap worldMap) {
        final XmlResourceParser xml = res.getXml(xmlId);
        try {
            WorldMap.Segment segment = null;
            // Starts from the parser's current event instead of calling next first, so no event is
            // skipped before the loop.
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("segment".equals(xml.getName())) {
                        segment = new WorldMap.Segment(xml.getAttributeValue(null, "id"));
                        // A later segment with the same id replaces the earlier one in the map.
                        worldMap.segments.put(segment.id, segment);
                    } else if ("map".equals(xml.getName())) {
                        final String name = xml.getAttributeValue(null, "id");
                        if (segment == null) {
                            throw new IllegalStateException("World map: map " + name + " outside a segment");
                        }
                        if (worldMap.getMap(name) == null) {
                            throw new IllegalStateException("World map: segment " + segment.id + " names the unknown map " + name);
                        }
                        // A missing x or y reads as 0, and a map named twice in one segment keeps
                        // only its last position.
                        segment.positions.put(name, new EntryValue(
                                xml.getAttributeIntValue(null, "x", 0), xml.getAttributeIntValue(null, "y", 0)));
                    }
                } else if (event == XmlPullParser.END_TAG && "segment".equals(xml.getName())) {
                    segment = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("World map could not be read", e);
        } finally {
            // Runs on every path, including the throws above.
            xml.close();
        }
    }
}
