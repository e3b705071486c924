package com.bririnex.shurpg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws short red text labels that rise over the stage. act adds the frame delta to each label's
 * time, and draw lifts each label by its time times its riseSpeed. A label is dropped once its
 * time passes 1.5, in the units of the delta passed to act.
 */
public class FloatingTextActor extends Actor{
    CopyOnWriteArrayList<FloatingLabel> texts = new CopyOnWriteArrayList<>();
    BitmapFont font;



    public FloatingTextActor(){

        font = new BitmapFont(Gdx.files.internal("ui/myziti.fnt"));

    }
    //更新飘字的动画状态
    public void updateTexts(float deltaTime) {
        // Removing from the list inside this loop is allowed, because a CopyOnWriteArrayList
        // iterator walks a snapshot taken when the iterator was made. The other labels are still
        // visited.
        Iterator<FloatingLabel> iterator = texts.iterator();
        while (iterator.hasNext()) {
            FloatingLabel label = iterator.next();
            label.time += deltaTime;

            //如果飘升过程结束，移除该飘字
            if (label.time > 1.5) {
                texts.remove(label);
            }
        }
    }

    /** Releases the font that this actor loaded. */
    public void dispose() {
        font.dispose();
    }

    @Override
    public void act(float delta) {
        updateTexts(delta); // 更新所有的飘字
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (FloatingLabel label : texts) {
            //字体大小和颜色
            font.setColor(Color.RED);
            Vector2 position = label.position;
            // Example: with riseSpeed 40 and time 0.5, the text is drawn 20 units above its start.
            font.draw(batch, label.text, position.x, position.y + label.time * label.riseSpeed); // 飘字上升
        }
    }


}
