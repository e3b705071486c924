/*
 * Keeps string-keyed counters in two maps, plus a running total and a version number, and
 * round-trips them through binary streams. save writes the version, then the primary count and its
 * pairs, then the secondary count and its pairs, then the total. The stream constructor reads them
 * back in that order, translating legacy keys and stopping early for older file versions.
 * buildSummary turns the highest primary counts into a short string, using card data from
 * GameState.
 */
package com.bririnex.shurpg;

import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StatsTracker {
    private int version = 0;
    /**
     * Compares entry2 to entry1, so sorting puts larger counts first. Integer.compareTo avoids the
     * overflow that a subtraction could hit.
     */
    private static final Comparator<Map.Entry<String, Integer>> DESCENDING_BY_VALUE = new Comparator<Map.Entry<String, Integer>>() {
        public int compare(Map.Entry<String, Integer> entry1, Map.Entry<String, Integer> entry2) {
            return entry2.getValue().compareTo(entry1.getValue());
        }
    };

    private final HashMap<String, Integer> primaryCounts = new HashMap<>();
    private final HashMap<String, Integer> secondaryCounts = new HashMap<>();
    private int total = 0;

    public StatsTracker() {
    }

    /**
     * save writes every section, so a stream it produced must be read with a fileVersion above 23.
     * That keeps the keys as stored and reads the secondary counts and total.
     */
    public StatsTracker(DataInputStream stream, GameState state, int fileVersion) throws IOException {
        version = stream.readInt();
        int primarySize = stream.readInt();
        for (int index = 0; index < primarySize; ++index) {
            String primaryKey = stream.readUTF();
            int primaryCount = stream.readInt();

            // Files up to version 23 key the counts by legacy card ids.
            if (fileVersion <= 23) {
                // A legacy key with no matching card is dropped. If two legacy keys map to the
                // same card, only the later count remains, because put overwrites.
                CharacterCard card = state.cards.getCardByLegacyId(primaryKey);
                if (card == null) {
                    continue;
                }
                primaryKey = card.id;
            }

            primaryCounts.put(primaryKey, primaryCount);
        }

        // Files up to version 17 have no secondary counts or total.
        if (fileVersion <= 17) return;

        int secondarySize = stream.readInt();
        for (int index = 0; index < secondarySize; ++index) {
            String secondaryKey = stream.readUTF();
            int secondaryCount = stream.readInt();
            secondaryCounts.put(secondaryKey, secondaryCount);
        }
        total = stream.readInt();
    }

    public String buildSummary(GameState state, Resources resources) {
        // Returns null when nothing was counted, but an empty string when counts exist and no card
        // qualifies.
        if (primaryCounts.isEmpty()) return null;

        HashMap<String, Integer> ranks = new HashMap<>(primaryCounts.size());
        for (String key : primaryCounts.keySet()) {
            CharacterCard card = state.cards.find(key);
            final int rank = card != null ? card.rank.getValue() : 0;
            ranks.put(key, rank);
        }

        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(primaryCounts.entrySet());
        Collections.sort(sorted, DESCENDING_BY_VALUE);

        String summary = "";

        int limit = 0;
        for (Map.Entry<String, Integer> entry : sorted) {
            CharacterCard card = state.cards.find(entry.getKey());
            if (card == null) continue;
            // Unknown cards and scores below 12000 are skipped before limit is touched, so only
            // qualifying entries count toward it. The eleventh qualifying entry sees limit 10 and
            // stops the loop.
            if (card.score.getValue() < 12000) continue;
            if (limit++ >= 10) break;

            // Appends the second half of the name with the count straight after it: name ABCDE
            // with count 7 adds CDE7, and there is no separator between entries.
            summary = summary
                    + (card.name).substring(card.name.length() / 2, (card.name).length())
                    + entry.getValue();
        }

        return summary;
    }

    public void addTotal(int amount) {
        total += amount;
    }

    public void recordEvent(GameEvent event) {
        String key = event.tag;
        secondaryCounts.put(key, !secondaryCounts.containsKey(key)
                ? 1
                : secondaryCounts.get(key) + 1);
    }

    public void save(DataOutputStream stream, int fileVersion) throws IOException {
        stream.writeInt(version);

        Set<Map.Entry<String, Integer>> primaryEntries = primaryCounts.entrySet();
        stream.writeInt(primaryEntries.size());
        for (Map.Entry<String, Integer> entry : primaryEntries) {
            stream.writeUTF(entry.getKey());
            stream.writeInt(entry.getValue());
        }

        Set<Map.Entry<String, Integer>> secondaryEntries = secondaryCounts.entrySet();
        stream.writeInt(secondaryEntries.size());
        for (Map.Entry<String, Integer> entry : secondaryEntries) {
            stream.writeUTF(entry.getKey());
            stream.writeInt(entry.getValue());
        }

        stream.writeInt(total);
    }

    public void incrementVersion(int newVersion) {
        version++;
    }

    public void incrementCount(String key) {
        primaryCounts.put(key, primaryCounts.containsKey(key)
                ? primaryCounts.get(key) + 1
                : 1);
    }

    public int getCount(String key) {
        Integer count = primaryCounts.get(key);
        return count == null ? 0 : count;
    }

}
