/*
 * Holds one EffectFrames for each EffectType, each a row of pixel colours read from an effect
 * image, together with a per-frame time and a tint colour. load must run before get, since the
 * array starts with null entries. createFrames reads the pixels through BitmapSource, and
 * EffectFrames spreads the total duration evenly over them.
 */
package com.bririnex.shurpg;

import android.graphics.Color;

//用来绘制打人掉血时的特效的图集
public final class EffectTable {

    public enum EffectType {
        redSplash,
        blueSwirl,
        greenSplash;

        /**
         * A null name gives defaultValue, but a non-null name must match a constant exactly, or
         * valueOf throws IllegalArgumentException.
         */
        public static EffectType parse(final String name, final EffectType defaultValue) {
            if (name == null) {
                return defaultValue;
            }
            return EffectType.valueOf(name);
        }
    }

    public static final class EffectFrames {

        public EffectFrames(final int[] frames, final int frameDuration, final int color) {
            this.frames = frames;
            this.color = color;
            frameCount = frames.length;
            lastFrame = frameCount - 1;
            // This is integer division: 400 ms over 14 frames gives 28 ms per frame. frames must
            // not be empty, and frameDuration must be at least frameCount, so that neither this
            // line nor the next divides by zero.
            this.frameTime = frameDuration / frameCount;
            int fps = 1000 / this.frameTime;
        }

        public final int color;
        public final int frames[];
        public final int frameCount;
        public final int lastFrame;
        public final int frameTime;
    }

    /**
     * Indexed by EffectType ordinal. Entries stay null until load fills them.
     */
    private final EffectFrames effects[] = new EffectFrames[EffectType.values().length];

    public EffectFrames get(final EffectType effectType) {
        return effects[effectType.ordinal()];
    }


    private static EffectFrames createFrames(BitmapSource source, final int imageId,
                                             final IntPair xRange, final int duration, final int color) {
        // xMax comes from the pair's first value and xMin from its second. With first 14 and
        // second 0, the width is 14, so pixels 0 to 13 of the image are read.
        final int xMin = xRange.second.getValue();
        final int xMax = xRange.first.getValue();
        final int width = xMax - xMin;
        final int pixels[] = new int[width];
        for (int x = 0; x < pixels.length; x++) {
            pixels[x] = source.getPixel(imageId, xMin + x);
        }
        return new EffectFrames(pixels,duration,color);
    }



    /**
     * Each EffectType gets an entry here with a 400 ms duration. Each tint is an Android colour
     * int.
     */
    public void load(final BitmapSource source) {
        effects[EffectType.redSplash.ordinal()] = createFrames(source,R.drawable.effect_blood4,
                new IntPair(14,0), 400, Color.RED);
        effects[EffectType.blueSwirl.ordinal()] = createFrames(source,R.drawable.effect_heal2,
                new IntPair(16,0), 400, Color.rgb(150,150,255));
        effects[EffectType.greenSplash.ordinal()] = createFrames(source,R.drawable.effect_poison1,
                new IntPair(16,0), 400, Color.GREEN);
    }


}
