/*
 * A Bmob data record holding a user name, a user id, a description and a play flag, each read and
 * written through its own getter and setter.
 */
package com.bririnex.shurpg.activity;

import cn.bmob.v3.BmobObject;

public class userchong extends BmobObject {
	
	private String username;
	private String userid;
        private String userdes;
        private boolean isdplay;
	
	public String getusername() {
		return username;
	}
	public String getUserid() {
		return userid;
	}	
	public String getuserdes() {
		return userdes;
	}

	  /**
	   * getisplay and setisplay read and write the isdplay field.
	   */
	  public boolean getisplay() {
	    return isdplay;
	}
	public void setusername(String username2) {
		this.username = username2;	
	}

	public void setUserid(String userid2) {
		this.userid = userid2;
	}		
       public void setuserdes(String userdes2) {
		this.userdes = userdes2;
    }
	public void setisplay(boolean content) {
	this.isdplay = content;
}
}
