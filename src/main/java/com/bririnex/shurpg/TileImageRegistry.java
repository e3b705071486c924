package com.bririnex.shurpg;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Registers the game's sprite images and hands out an id for each frame that is asked for. Each
 * registered image is a grid of cells; every cell has its own frame id, numbered from 1 in the
 * order the images were registered. The frames asked for are recorded and loaded together by
 * loadDynamicTiles. No bitmap is decoded here: the ids are what the rest of the game keeps.
 */
public final class TileImageRegistry implements BitmapSource {
    /** One registered image. */
    private static final class Image {
        final String name;
        final StatLimits grid;
        final int firstFrame;

        Image(final String name, final StatLimits grid, final int firstFrame) {
            this.name = name;
            this.grid = grid;
            this.firstFrame = firstFrame;
        }

        int cellCount() {
            return grid.width * grid.height;
        }
    }

    /**
     * Kept by reference: transformMaps writes into the caller's map.
     */
    private final Map<String, Integer> tilesetPaths;
    private final Map<Integer, Image> imagesById = new LinkedHashMap<Integer, Image>();
    private final Map<String, Image> imagesByName = new HashMap<String, Image>();
    private final TreeSet<Integer> requested = new TreeSet<Integer>();
    private final TreeSet<Integer> loaded = new TreeSet<Integer>();
    /**
     * Frame ids start at 1 and are never reused. Each register moves this on by the image's cell
     * count.
     */
    private int nextFrame = 1;

    /** @param tilesetPaths MapData.tilesetPaths, filled with the map tilesets by transformMaps */
    public TileImageRegistry(final Map<String, Integer> tilesetPaths) {
        this.tilesetPaths = tilesetPaths;
    }

    /**
     * Registers an image under a name, cut into grid cells (of cellSize pixels each; the size is
     * the drawing side's business). Registering the same drawable again replaces its layout.
     */
    public void register(final int drawableId, final String name, final StatLimits grid, final StatLimits cellSize) {
        final Image previous = imagesById.get(drawableId);
        // Registering again does not free the old frames. The new layout gets fresh ids after all
        // others, and ids already asked for stay in requested.
        if (previous != null) {
            // The old name is dropped so it no longer resolves if the image comes back under
            // another name.
            imagesByName.remove(previous.name);
            GameLog.log("Tileset " + name + " registered again, now " + grid.width + "x" + grid.height);
        }
        final Image image = new Image(name, grid, nextFrame);
        // A 4x2 grid registered first takes frames 1 to 8, and the next image starts at 9.
        nextFrame += image.cellCount();
        imagesById.put(drawableId, image);
        imagesByName.put(name, image);
    }

    private Image image(final int drawableId) {
        final Image image = imagesById.get(drawableId);
        if (image == null) {
            throw new IllegalArgumentException("Image 0x" + Integer.toHexString(drawableId) + " is not registered");
        }
        return image;
    }

    private int frame(final Image image, final int index) {
        // index counts from 0 and the message counts from 1: a 3x3 image accepts 0 to 8.
        if (index < 0 || index >= image.cellCount()) {
            throw new IllegalArgumentException("Image " + image.name + " has " + image.cellCount() + " cells, not " + (index + 1));
        }
        final int frame = image.firstFrame + index;
        // Every id handed out is recorded for loadDynamicTiles. The TreeSet keeps each id once, in
        // order.
        requested.add(frame);
        return frame;
    }

    /** Asks for a frame without using its id yet. */
    public void addFrame(final int drawableId, final int index) {
        // Only records the request; the id is not needed yet.
        frame(image(drawableId), index);
    }

    @Override
    public int getPixel(final int imageId, final int index) {
        // Gives the cell's frame id and records it as asked for.
        return frame(image(imageId), index);
    }

    /**
     * The frame id of an image reference in the game data: the image's registered name, or the
     * name, a colon and the cell index ("items_weapons:3"); a bare name means cell 0.
     */
    public int getFrame(final String imageRef) {
        final int colon = imageRef.indexOf(':');
        final String name = colon < 0 ? imageRef : imageRef.substring(0, colon);
        final Image image = imagesByName.get(name);
        if (image == null) {
            throw new IllegalArgumentException("Image " + name + " is not registered (" + imageRef + ")");
        }
        final int index;
        try {
            // Text after the colon must parse as a whole number; anything else is reported as a
            // bad cell index.
            index = colon < 0 ? 0 : Integer.parseInt(imageRef.substring(colon + 1));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad cell index in image reference " + imageRef);
        }
        return frame(image, index);
    }

    /** Loads the frames asked for since the last call. */
    public void loadDynamicTiles() {
        final int before = loaded.size();
        // requested is not cleared, so addAll skips frames already loaded and the count logged
        // covers only the new ones.
        loaded.addAll(requested);
        GameLog.log("Loaded " + (loaded.size() - before) + " new frames, " + loaded.size() + " in all.");
    }

    /**
     * Gives the maps their tiles: asks for every cell of each map tileset (the images registered
     * under a file name such as "map_grass.jpg", the names the maps give their tilesets) and
     * records the frame id of its first cell in tilesetPaths.
     */
    public void transformMaps() {
        // imagesById keeps registration order, so tilesets are visited in that order. An image
        // registered again keeps its first place.
        for (final Image image : imagesById.values()) {
            // A dot in the name marks a map tileset; other images are left alone.
            if (image.name.indexOf('.') >= 0) {
                for (int i = 0; i < image.cellCount(); i++) {
                    frame(image, i);
                }
                // The stored id is the frame of cell 0. Cell i is that id plus i, since an image's
                // cells are numbered consecutively.
                tilesetPaths.put(image.name, image.firstFrame);
            }
        }
    }
}
