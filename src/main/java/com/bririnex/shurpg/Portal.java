package com.bririnex.shurpg;

import com.badlogic.gdx.math.Vector2;

//传送门
public class Portal {

    public Vector2 position;//坐标
    public String mapPath;
    public String keyMessage;
    public String requireId;
    public String requireType;
    public int requireValue;
    /**
     * When null, touching the portal moves the hero with no quest check.
     */
    public GameState requirement;

    /**
     * Only position and mapPath are set. The quest fields start null or 0 and must be filled in
     * before requirement is set.
     */
    public Portal(Vector2 position, String mapPath) {
        this.position = position;
        this.mapPath = mapPath;
        this.keyMessage = null;
        this.requireId = null;
        this.requireType = null;
        this.requireValue = 0;
        requirement = null;


    }



}
