package com.bririnex.shurpg;

/** The outcome handed to ResultListener.onComplete; it carries no data of its own. */
public final class ResultValue {
}
