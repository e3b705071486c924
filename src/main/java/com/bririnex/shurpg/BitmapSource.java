package com.bririnex.shurpg;

/** Gives the frame ids of an image's cells. */
public interface BitmapSource {
    /**
     * The frame id of one cell of an image.
     *
     * @param imageId the image's drawable id
     * @param index   the cell, counted row by row from the top left
     */
    int getPixel(int imageId, int index);
}
