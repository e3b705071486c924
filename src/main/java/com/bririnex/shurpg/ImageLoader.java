/*
 * Loads a bitmap from a file in the app's assets and returns null when the file cannot be opened
 * or read.
 */
package com.bririnex.shurpg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    /**
     * 从assets目录下加载图片
     * @param context
     * @param filePath 文件路径
     */
    public static Bitmap loadBitmap(Context context, String filePath) {
        try (InputStream in = context.getAssets().open(filePath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            // Callers must handle null: an open or read failure is only logged here, and the
            // stream is closed by try-with-resources either way.
            return null;
        }
    }
}
