package com.bririnex.shurpg;

/** X */
public final class SkillDef {
}
