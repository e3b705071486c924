/*
 * A Bmob data record holding two strings and an int, each with a getter and a setter.
 */
package com.bririnex.shurpg.activity;

import cn.bmob.v3.BmobObject;

public class userguai01 extends BmobObject {
	
	private String guajiname;
	private String guaiid;
        private int guaijinbi;
	
	/**
	 * The accessor names differ from the fields: getusername reads guajiname, and getUserid reads
	 * guaiid.
	 */
	public String getusername() {
		return guajiname;
	}
	public String getUserid() {
		return guaiid;
	}	
	public int getuserjinbi() {
		return guaijinbi;
	}
	
	public void setusername(String username2) {
		this.guajiname = username2;	
	}

	public void setUserid(String userid2) {
		this.guaiid = userid2;
	}		
       public void setuserjinbi(int userjinbi2) {
		this.guaijinbi = userjinbi2;
    }
	
}
