/*
 * Holds one static, mutable setting, maxCount, which starts at 100.
 */
package com.bririnex.shurpg;

public class GameConfig {
    public static int maxCount = 100;

}
