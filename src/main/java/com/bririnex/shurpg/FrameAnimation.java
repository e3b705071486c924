/*
 * Plays a numbered PNG sequence. Each draw first advances to the next frame path, then loads that
 * image, draws it centred on x and raised by a quarter of its height, and recycles it.
 */
package com.bririnex.shurpg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FrameAnimation {
    private String framePrefix="";
    private int  frameCount=0;
    private boolean  looping;
    String  currentFramePath="";
    public FrameAnimation(ItemCategory itemType, String framePrefix, int  frameCount, boolean  looping) {
        this.framePrefix=framePrefix;
        this.frameCount=frameCount;
        this.looping=looping;

    }
    public void draw(Context context, Canvas canvas, Paint paint, int x, int y) {
        advance(framePrefix,frameCount,looping);
        // advance has already incremented frameIndex, so without looping only frames 0 to
        // frameCount-1 are drawn. With frameCount 3, the fourth call builds the path for frame 3,
        // leaves the index at 4 and draws nothing.
        if(frameIndex<=frameCount){
            Bitmap bitmap = ImageLoader.loadBitmap(context, currentFramePath);
            if (bitmap != null) {
                int w=bitmap.getWidth();
                int h=bitmap.getHeight();
                Rect src = new Rect();
                src.set(0, 0, w, h);
                Rect dst = new Rect();
                dst.left=x-w/2;
                // Example: w 100, h 80, x 200 and y 300 give left 150, right 250, top 240 and
                // bottom 320.
                dst.top=y-h/2-h/4;
                dst.right=x+w/2;
                dst.bottom=y+h/2-h/4;
                canvas.drawBitmap(bitmap, src,dst, paint);
                bitmap.recycle();
            }
        }
    }
    public int frameIndex=0;
    public void advance(String framePrefix, int frameCount, boolean looping) {
        // The index is padded to five digits: 7 gives prefix00007.png and 42 gives
        // prefix00042.png.
        if (this.frameIndex < 10) {
            currentFramePath=framePrefix+ "0000" + this.frameIndex + ".png";
        } else if (this.frameIndex < 100) {
            currentFramePath = framePrefix+ "000" + this.frameIndex + ".png";
        } else {
            currentFramePath = framePrefix+ "00" + this.frameIndex + ".png";
        }
        this.frameIndex++;
        if(looping){
            if(this.frameIndex>=frameCount){
                this.frameIndex=0;
            }
        }
    }
}
