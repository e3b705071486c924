/*
 * Holds the message shown when the player touches a key item.
 */
package com.bririnex.shurpg;

//关键物品
public class KeyItem {

    public String keyMessage;
    public KeyItem(String keyMessage){
        this.keyMessage = keyMessage;
    }
}
