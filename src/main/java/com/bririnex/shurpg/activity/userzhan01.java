/*
 * Holds one record as a BmobObject subclass with private fields and matching getters and setters
 * that store and return values without checks.
 */
package com.bririnex.shurpg.activity;

import cn.bmob.v3.BmobObject;

public class userzhan01 extends BmobObject{
    private String zuserid;
    private String zusername;
    private int zusertype;
    private int expnum;
    private int zuserscore;
    private boolean isplay;
    /**
     * Read and written through getshusanbi and setshusanbi, and 0 until set.
     */
    private int shusanbi;

    public boolean getisplay() {
        return isplay;
    }
    public String getUserid() {
        return zuserid;
    }
    public int getexpnum() {
        return expnum;
    }
    public String getusername(){return zusername;}
    public int getshusanbi(){return shusanbi;}
    public int getuserscore(){return zuserscore;}
    public int getzusertype() {
        return zusertype;
    }




    /**
     * Despite the parameter name, the value is stored as the type in zusertype; setexpnum below
     * likewise stores its userid argument as expnum.
     */
    public void setzusertype(int userid) {
        this.zusertype = userid;
    }
    public void setisplay(boolean isplay) {
        this.isplay = isplay;
    }
    public void setexpnum(int userid) {
        this.expnum = userid;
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
    public void setuserscore(int score){
        this.zuserscore = score;
    }

}
