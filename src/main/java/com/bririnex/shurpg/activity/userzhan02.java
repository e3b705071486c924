/*
 * Holds one record as a BmobObject subclass carrying an id, a name, two ints and a flag, each
 * reached through a getter and setter that pass the value through unchanged.
 */
package com.bririnex.shurpg.activity;

import cn.bmob.v3.BmobObject;

public class userzhan02 extends BmobObject{
    private String zuserid;
    private String zusername;
    private int zusertype;
    private boolean isplay;
    private int shusanbi;

    public boolean getisplay() {
        return isplay;
    }
    public String getUserid() {
        return zuserid;
    }
    public int getzusertype() {
        return zusertype;
    }
    public String getusername(){return zusername;}
    public int getshusanbi(){return shusanbi;}




    /**
     * The userid parameter is stored as the type value in zusertype.
     */
    public void setzusertype(int userid) {
        this.zusertype = userid;
    }
    public void setisplay(boolean isplay) {
        this.isplay = isplay;
    }
    public void setUserid(String userid) {
        this.zuserid = userid;
    }
    public void setusername(String username){
        this.zusername = username;
    }
    public void setshusanbi(int score){
        this.shusanbi = score;
    }

}
