/*
 * Holds one record as a BmobObject subclass: private fields set and read through accessor pairs
 * that pass values through unchanged, with no checks, copying or computed values.
 */
package com.bririnex.shurpg.activity;

import cn.bmob.v3.BmobObject;

import java.util.Date;
import java.util.List;

public class userzbs extends BmobObject{
    private String zuserid;
    private String zusername;
    private String zusershili;
    /**
     * The int value behind getkeyzhanli and setkeyzhanli, and 0 by default.
     */
    private int  keyzhanli01;
    /**
     * Accessor names are shifted for the two string fields: getkeyzhanli02 and setkeyzhanli02 use
     * this keyzhanli field, while getkeyzhanlid and setkeyzhanlid use keyzhanli02. For example,
     * setkeyzhanli02("a") makes getkeyzhanli02 return "a" and leaves getkeyzhanlid unchanged.
     */
    private String keyzhanli;
    private String keyzhanli02;
    private boolean isdplay;
    /**
     * Raw lists kept by reference: the getters return the very list the setters received, with
     * element types unchecked.
     */
    private List keyshuxing;
    private List keyjineng;
    private String zuerdes;
    private int zuserno;
    /**
     * Reached through getdate and setdate, and null until set.
     */
    private Date updateAt;
    private int qita;
    /**
     * zcishu and zedu are plain ints, 0 until setzcishu or setzedu is called.
     */
    private int zcishu;
    private int zedu;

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
    public int getkeyzhanli(){return keyzhanli01;}
    public String getkeyzhanli02(){return keyzhanli;}
    public String getkeyzhanlid(){return keyzhanli02;}
    public boolean getisplay(){return isdplay;}
    public List getkeyshuxing(){return  keyshuxing;}
    public List getkeyjineng(){return  keyjineng;}
    public String getzuerdes(){return zuerdes;}
    public int getqita(){return  qita;}
    public int getzcishu(){return zcishu;}
    public int getzedu(){return  zedu;}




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
        this.keyzhanli01 = zhanli;
    }
    public void setkeyzhanli02(String zhanli){
        this.keyzhanli = zhanli;
    }
    public void setkeyzhanlid(String zhanli){
        this.keyzhanli02 = zhanli;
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
    public void setzcishu(int cishu){
        this.zcishu = cishu;
    }
    public void setzedu(int edu){
        this.zedu = edu;
    }


}
