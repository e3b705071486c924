/*
 * Holds one record as a BmobObject subclass: plain private fields, each read and written through a
 * matching getter and setter, with no checks or derived values.
 */
package com.bririnex.shurpg.activity;

import cn.bmob.v3.BmobObject;

public class userguaji extends BmobObject{
    private String userid;
    private String username;
    private int guajizhong;
    private int userexp;
    /**
     * These are boxed Longs, so the start and end times stay null until setstime or setetime is
     * called, unlike the int fields, which default to 0.
     */
    private Long userstime;
    private Long useretime;
    private String guajiid;

    public String getUserid() {
        return userid;
    }
    public String getusername(){return username;}
    public Long getstime(){return userstime;}
    public Long getetime(){return useretime;}
    public int getuserexp(){return userexp;}
    /**
     * getguaijiid and setguaijiid read and write the guajiid field despite the differing spelling.
     */
    public String getguaijiid(){return guajiid;}
    public int getguajizhong(){return guajizhong;}



    public void setUserid(String userid) {
        this.userid = userid;
    }
    public void setusername(String username){
        this.username = username;
    }
    public void setstime(Long stime){
        this.userstime = stime;
    }
    public void setetime(Long etime){
        this.useretime = etime;
    }
    public void setuserexp(int userexp){
        this.userexp = userexp;
    }
    public void setguaijiid(String guajiid){
        this.guajiid = guajiid;
    }
    public void setguajizhong(int i){
        this.guajizhong = i;
    }
}
