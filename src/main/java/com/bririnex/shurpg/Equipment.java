package com.bririnex.shurpg;

/** A piece of equipment lying on the map. */
public final class Equipment {
}
