/*
 * Five grade constants; their declaration order fixes their ordinals and comparison order.
 */
package com.bririnex.shurpg;

public enum Grade {
    pd,
    zl,
    gj,
    gd,
    gx
}
