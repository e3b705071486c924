package com.bririnex.shurpg;

import com.badlogic.gdx.math.Vector2;

//传送门
public class Portal {

    public Vector2 position;//坐标
    public String name;
    public String requiredKey;
    public String questName;
    public String questId;
    public int questIndex;
    /**
     * When null, touching the portal moves the hero with no quest check.
     */
    public GameState requirement;

    /**
     * Only position and name are set. The quest fields start null or 0 and must be filled in
     * before requirement is set.
     */
    public Portal(Vector2 position, String name) {
        this.position = position;
        this.name = name;
        this.requiredKey = null;
        this.questName = null;
        this.questId = null;
        this.requiredKey = null;
        this.questIndex = 0;
        requirement = null;


    }



}
