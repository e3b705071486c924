/*
 * Holds one record as a BmobObject subclass: private fields with paired getters and setters that
 * store and return values as given, with no validation, copying or derived state.
 */
package com.bririnex.shurpg.activity;

import cn.bmob.v3.BmobObject;

import java.util.Date;
import java.util.List;

public class useryxtz02 extends BmobObject{
    private String zuserid;
    /**
     * Exposed as getdate and setdate, and null until set.
     */
    private Date updateAt;
    private String zusername;
    private String zusershili;
    private int keyzhanli;
    /**
     * Read and written through getisplay and setisplay, and false by default.
     */
    private boolean isdplay;
    /**
     * These are raw List types, so element types are not checked; the setters keep the passed list
     * reference itself and the getters return that same reference, so later changes by a caller
     * show through.
     */
    private List keyshuxing;
    private List keyjineng;
    private String zuerdes;
    /**
     * Accessed as getzno and setzno, and 0 until set.
     */
    private int zuserno;
    private int qita;

    public String getUserid() {
        return zuserid;
    }
    public Date getdate() {
        return updateAt;
    }
    public int getzno() {
        return zuserno;
    }
    public String getusername(){return zusername;}
    public String getusershili(){return zusershili;}
    public int getkeyzhanli(){return keyzhanli;}
    public boolean getisplay(){return isdplay;}
    public List getkeyshuxing(){return  keyshuxing;}
    public List getkeyjineng(){return  keyjineng;}
    public String getzuerdes(){return zuerdes;}
    public int getqita(){return  qita;}




    public void setUserid(String userid) {
        this.zuserid = userid;
    }
    public void setdate(Date tdate){ this.updateAt = tdate; }
    public void setzno(int zno) {
        this.zuserno = zno;
    }
    public void setusername(String username){
        this.zusername = username;
    }
    public void setusershili(String usershili){
        this.zusershili = usershili;}
    public void setkeyzhanli(int zhanli){
        this.keyzhanli = zhanli;
    }
    public void setisplay(boolean isplay){
        this.isdplay = isplay;
    }
    public void setkeyshuxing(List shuxing){
        this.keyshuxing = shuxing;
    }
    public void setqita(int qita){
        this.qita = qita;
    }
    public void setkeyjineng(List jineng){
        this.keyjineng = jineng;
    }
    public void setzuerdes(String des){
        this.zuerdes = des;
    }

}
