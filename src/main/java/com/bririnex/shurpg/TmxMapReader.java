package com.bririnex.shurpg;

import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the maps listed in R.array.loadresource_maps (Tiled .tmx files in res/raw). Of each map it
 * keeps the size and the object layers; the tile layers are drawn from the same files by the
 * screen. The object layers it turns into game data:
 * <ul>
 * <li>{@code spawns}: one monster team per object; the object's rectangle is the spawn area, its
 * property {@code monster} the card id and {@code quantity} (default 1) the number of members;</li>
 * <li>{@code chests}: a chest per object, filled from the drop list named by its property
 * {@code droplist};</li>
 * <li>{@code keys} ({@code keymsg}, {@code requireType}, {@code requireId}, {@code requireValue}):
 * checked here and used by the screen; each object is also a keyarea place at its tile;</li>
 * <li>{@code equipment}: a place per object at its tile, of the Equipment.Status its property
 * {@code status} names (rest: the revive point).</li>
 * </ul>
 * The {@code portals} layer ({@code mapto} = "maps/&lt;name&gt;.tmx", {@code tox}, {@code toy}, and
 * with a {@code requireType} also {@code keymsg}, {@code requireId}, {@code requireValue}) is
 * checked here and used by the screen. The polygons of {@code collisionObjects} are the map's
 * walls: a tile whose centre they cover is one.
 */
public final class TmxMapReader {
    /** An object of an object layer; x, y, width and height in pixels. */
    private static final class TmxObject {
        float x;
        float y;
        float width;
        float height;
        /** A polygon's corners, x and y by turns, from the object's position; null if none. */
        float[] polygon;
        final Map<String, String> properties = new HashMap<String, String>();
    }

    /** One map as the file gives it. */
    private static final class TmxMap {
        final String name;
        int width;
        int height;
        int tileWidth;
        int tileHeight;
        final Map<String, List<TmxObject>> objectLayers = new LinkedHashMap<String, List<TmxObject>>();

        TmxMap(final String name) {
            this.name = name;
        }

        /**
         * A missing layer reads as a fresh empty list, so maps without spawns, chests or portals
         * need no special case. The list is not stored.
         */
        List<TmxObject> layer(final String layerName) {
            final List<TmxObject> objects = objectLayers.get(layerName);
            return objects == null ? new ArrayList<TmxObject>() : objects;
        }
    }

    private final List<TmxMap> maps = new ArrayList<TmxMap>();

    /** Reads one map file and keeps it under entryName. */
    public void read(final Resources res, final int resId, final String entryName) {
        // The stream is closed in the finally below, whether reading succeeds or fails.
        final InputStream in = res.openRawResource(resId);
        try {
            final XmlPullParser xml = Xml.newPullParser();
            // A null encoding lets the parser take it from the XML declaration.
            xml.setInput(in, null);
            final TmxMap map = new TmxMap(entryName);
            List<TmxObject> layer = null;
            TmxObject object = null;
            // Only the innermost open objectgroup and object are tracked; tile layers and other
            // tags are passed over.
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    final String tag = xml.getName();
                    if ("map".equals(tag)) {
                        map.width = intAttribute(xml, "width", map);
                        map.height = intAttribute(xml, "height", map);
                        map.tileWidth = intAttribute(xml, "tilewidth", map);
                        map.tileHeight = intAttribute(xml, "tileheight", map);
                    } else if ("objectgroup".equals(tag)) {
                        layer = new ArrayList<TmxObject>();
                        // A second layer with the same name replaces the first.
                        map.objectLayers.put(xml.getAttributeValue(null, "name"), layer);
                    } else if ("object".equals(tag) && layer != null) {
                        object = new TmxObject();
                        object.x = floatAttribute(xml, "x");
                        object.y = floatAttribute(xml, "y");
                        object.width = floatAttribute(xml, "width");
                        object.height = floatAttribute(xml, "height");
                        layer.add(object);
                    } else if ("polygon".equals(tag) && object != null) {
                        // Points come as "x1,y1 x2,y2 ...". Splitting on spaces and commas gives x
                        // and y by turns.
                        final String[] points = xml.getAttributeValue(null, "points").trim().split("[ ,]+");
                        object.polygon = new float[points.length];
                        for (int i = 0; i < points.length; i++) {
                            object.polygon[i] = Float.parseFloat(points[i]);
                        }
                    } else if ("property".equals(tag) && object != null) {
                        String value = xml.getAttributeValue(null, "value");
                        if (value == null) {
                            value = xml.nextText(); // a multi-line value is the element's text
                        }
                        // When a property name repeats, the last value wins.
                        object.properties.put(xml.getAttributeValue(null, "name"), value);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("object".equals(xml.getName())) {
                        // With object cleared, map and layer properties, which lie outside any
                        // object, are not attached to one.
                        object = null;
                    } else if ("objectgroup".equals(xml.getName())) {
                        layer = null;
                    }
                }
            }
            // intAttribute already rejects a missing size, so this catches a file without a map
            // tag and sizes of 0 or less. The pixel-to-tile conversions below divide by the tile
            // sizes.
            if (map.width <= 0 || map.height <= 0 || map.tileWidth <= 0 || map.tileHeight <= 0) {
                throw new IllegalStateException("Map " + entryName + " has no size");
            }
            maps.add(map);
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Map " + entryName + " could not be read", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // the map is read
            }
        }
    }

    private static int intAttribute(final XmlPullParser xml, final String name, final TmxMap map) {
        final String value = xml.getAttributeValue(null, name);
        if (value == null) {
            throw new IllegalStateException("Map " + map.name + " lacks " + name);
        }
        return Integer.parseInt(value);
    }

    private static float floatAttribute(final XmlPullParser xml, final String name) {
        final String value = xml.getAttributeValue(null, name);
        // A missing attribute reads as 0.
        return value == null ? 0 : Float.parseFloat(value);
    }

    /** Whether the polygon covers the point (even-odd rule). */
    private static boolean covers(final TmxObject object, final float x, final float y) {
        final float[] p = object.polygon;
        boolean inside = false;
        // j trails i by one corner and starts at the last one, so the closing edge is tested too.
        // p holds x, y pairs, hence the steps of 2.
        for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2) {
            final float yi = object.y + p[i + 1];
            final float yj = object.y + p[j + 1];
            // An edge counts when it straddles the horizontal line through y and crosses it right
            // of x. A straddling edge has yi different from yj, so the division never divides by
            // zero.
            if (yi > y != yj > y && x < object.x + p[i] + (y - yi) * (p[j] - p[i]) / (yj - yi)) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static String property(final TmxMap map, final String layer, final TmxObject object, final String name) {
        // A missing property stops loading with the map and layer named.
        final String value = object.properties.get(name);
        if (value == null) {
            throw new IllegalStateException("Map " + map.name + ": an object of " + layer + " lacks " + name);
        }
        return value;
    }

    private static int intProperty(final TmxMap map, final String layer, final TmxObject object, final String name) {
        try {
            // Spaces around the number are allowed.
            return Integer.parseInt(property(map, layer, object, name).trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("Map " + map.name + ": " + name + " of an object of " + layer + " is not a number");
        }
    }

    /** Checks the requirement of a key or portal: requireType must name a kind of requirement. */
    private static void checkRequirement(final TmxMap map, final String layer, final TmxObject object) {
        // These values are only checked for presence, and requireValue for being a number. The
        // screen reads them later.
        property(map, layer, object, "keymsg");
        property(map, layer, object, "requireId");
        intProperty(map, layer, object, "requireValue");
        final String type = property(map, layer, object, "requireType");
        try {
            // valueOf throws for an unknown name; the exception is rethrown with the map named.
            Requirements.Key.Type.valueOf(type);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Map " + map.name + ": unknown requireType " + type + " in " + layer);
        }
    }

    /** A place of the given status at the object's tile. */
    private static Equipment place(final TmxMap map, final TmxObject object, final Equipment.Status status) {
        final Equipment place = new Equipment();
        place.status = status;
        // Pixels become tiles by truncation: with 32-pixel tiles, x 70 gives tile 2.
        place.position.x = (int) (object.x / map.tileWidth);
        place.position.y = (int) (object.y / map.tileHeight);
        return place;
    }

    /**
     * Builds the maps read so far: their size, walls, monster teams, chests and places. The cards
     * and drop lists the maps name must be loaded, and every portal must lead to one of these maps.
     */
    public Collection<PairKey> read(final CardRegistry cards, final DropListRegistry dropLists) {
        final Map<String, PairKey> result = new LinkedHashMap<String, PairKey>();
        for (final TmxMap map : maps) {
            final PairKey pairKey = new PairKey(map.name, new StatLimits(map.width, map.height));
            for (final TmxObject wall : map.layer("collisionObjects")) {
                // Objects without a polygon add no walls. Each tile is tested at its centre: tile
                // (2,1) with 32-pixel tiles is tested at (80,48).
                for (int y = 0; wall.polygon != null && y < map.height; y++) {
                    for (int x = 0; x < map.width; x++) {
                        if (covers(wall, (x + 0.5f) * map.tileWidth, (y + 0.5f) * map.tileHeight)) {
                            pairKey.walls.add(new EntryValue(x, y));
                        }
                    }
                }
            }
            final List<Team> teams = new ArrayList<Team>();
            for (final TmxObject spawn : map.layer("spawns")) {
                final String cardId = property(map, "spawns", spawn, "monster");
                final CharacterCard card = cards.find(cardId);
                if (card == null) {
                    throw new IllegalStateException("Map " + map.name + " spawns the unknown monster " + cardId);
                }
                // Without quantity the team has one member; a quantity of 0 or below leaves the
                // team empty.
                final int quantity = spawn.properties.containsKey("quantity") ? intProperty(map, "spawns", spawn, "quantity") : 1;
                final MapArea area = new MapArea((int) (spawn.x / map.tileWidth), (int) (spawn.y / map.tileHeight),
                        Math.max(1, (int) (spawn.width / map.tileWidth)), Math.max(1, (int) (spawn.height / map.tileHeight)));
                final Team team = new Team(area);
                team.names.add(cardId);
                for (int i = 0; i < quantity; i++) {
                    final EntityId member = new EntityId(card);
                    // Members fill the area row by row and wrap to the top once it is full. In a
                    // 3x2 area, i 4 goes to (x+1, y+1) and i 6 back to (x, y).
                    member.position.x = area.x + i % area.width;
                    member.position.y = area.y + (i / area.width) % area.height;
                    team.members.add(member);
                }
                teams.add(team);
            }
            pairKey.teams = teams.toArray(new Team[0]);
            for (final TmxObject chestObject : map.layer("chests")) {
                final String dropListId = property(map, "chests", chestObject, "droplist");
                final DropList dropList = dropLists.find(dropListId);
                if (dropList == null) {
                    throw new IllegalStateException("Map " + map.name + " has a chest with the unknown drop list " + dropListId);
                }
                final ChestTile chest = pairKey.dropAt(new EntryValue((int) (chestObject.x / map.tileWidth), (int) (chestObject.y / map.tileHeight)));
                // The chest is filled once, here, while the maps are built.
                dropList.createLoot(chest, null);
                pairKey.addDrop(chest);
            }
            for (final TmxObject key : map.layer("keys")) {
                checkRequirement(map, "keys", key);
                pairKey.equipment.add(place(map, key, Equipment.Status.keyarea));
            }
            for (final TmxObject place : map.layer("equipment")) {
                // An unknown status makes valueOf throw IllegalArgumentException.
                pairKey.equipment.add(place(map, place, Equipment.Status.valueOf(property(map, "equipment", place, "status"))));
            }
            // A later map with the same name replaces an earlier one here, though both are still
            // walked for portals below.
            result.put(map.name, pairKey);
        }
        // Portals are checked in a second pass, after every map is in result, so a portal may lead
        // to a map read later.
        for (final TmxMap map : maps) {
            for (final TmxObject portal : map.layer("portals")) {
                final String target = property(map, "portals", portal, "mapto");
                if (!target.startsWith("maps/") || !target.endsWith(".tmx")
                        || !result.containsKey(target.substring(5, target.length() - 4))) {
                    throw new IllegalStateException("Map " + map.name + " has a portal to " + target + ", not one of the maps");
                }
                intProperty(map, "portals", portal, "tox");
                intProperty(map, "portals", portal, "toy");
                // Requirement properties are needed only when the portal has a requireType.
                if (portal.properties.containsKey("requireType")) {
                    checkRequirement(map, "portals", portal);
                }
            }
        }
        // Values come out in the order the maps were read.
        return result.values();
    }
}
