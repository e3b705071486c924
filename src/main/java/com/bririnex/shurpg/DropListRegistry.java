package com.bririnex.shurpg;

/**
 * The drop lists by id: what a new game, a chest, a gift pack or a monster hands out.
 */
public final class DropListRegistry extends Registry<DropList> {
}
