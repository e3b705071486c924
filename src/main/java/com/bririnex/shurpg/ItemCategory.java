/*
 * Four item category constants; FrameAnimation's constructor takes one as its first argument.
 */
package com.bririnex.shurpg;

public enum ItemCategory {
    wugong01,
    renwutjj,
    wugong02,
    zhongji,
}
