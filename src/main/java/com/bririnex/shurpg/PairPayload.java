package com.bririnex.shurpg;

/** The payload of a map entry update (PairListener.onEntryUpdated); it carries no data of its own. */
public final class PairPayload {
}
