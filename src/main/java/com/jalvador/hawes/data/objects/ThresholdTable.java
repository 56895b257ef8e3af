/*
 * Parses a pipe separated list of threshold?value pairs into an ordered list of ThresholdValue
 * entries and answers lookups on it. lookupBelow and lookupAbove compare a number with thresholds
 * parsed as doubles. nextAfter, previousBefore and findByThreshold match threshold text ignoring
 * case, and the first two wrap around the ends. Entries keep the input order.
 */
package com.jalvador.hawes.data.objects;

import java.util.ArrayList;

public class ThresholdTable {

    /**
     * Stays null when the no-argument constructor is used.
     */
    ArrayList<ThresholdValue> entries;

    public ThresholdTable() { }

    public ThresholdTable(String thresholdTableDescription) {

        this.entries = new ArrayList();

        // "0?off|10?low|20?high" gives three entries in that order. A piece that does not split
        // into exactly two parts, such as "5" or "5?", is skipped, because split drops trailing
        // empty strings.
        String[] lbsThresholds = thresholdTableDescription.split("\\|");

        if (lbsThresholds.length == 0) return;

        // An exception ends parsing but keeps the entries added so far.
        try {
            for (int i = 0; i < lbsThresholds.length; i++) {
                String[] thresholdParts = lbsThresholds[i].split("\\?");
                if (thresholdParts.length == 2) {
                    ThresholdValue newThreshold = new ThresholdValue(thresholdParts[0], thresholdParts[1]);
                    this.entries.add(newThreshold);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    public ArrayList<ThresholdValue> getEntries() {
        return entries;
    }

    /**
     * Scans back from the last entry and returns the first entry whose threshold is below the
     * target. With the example entries, 15 returns "10"; -5 matches nothing, so the last entry,
     * "20", is returned.
     */
    public ThresholdValue lookupBelow(double targetThresholdValue) {

        for (int i=(this.entries.size()-1); i >= 0; i--) {
            double thresholdValue = Double.parseDouble( entries.get(i).threshold );
            if (targetThresholdValue > thresholdValue) {
                return this.entries.get(i);
            }
        }

        return this.entries.get(this.entries.size() - 1);
    }

    /**
     * Scans forward and returns the first entry whose threshold is above the target. With the
     * example entries, 15 returns "20"; 25 matches nothing, so the first entry, "0", is returned.
     */
    public ThresholdValue lookupAbove(double targetThresholdValue) {

        ThresholdValue thresholdAbove;

        for (int i=0; i < this.entries.size(); i++) {
            double thresholdValue = Double.parseDouble( entries.get(i).threshold );
            if (targetThresholdValue < thresholdValue) {
                int taIndex = i;
                if (taIndex > entries.size()-1) {
                    thresholdAbove = this.entries.get(entries.size()-1);
                } else {
                    thresholdAbove = this.entries.get(taIndex);
                }
                return thresholdAbove;
            }
        }

        return this.entries.get(0);
    }

    /**
     * Returns the entry after the first text match, wrapping from last to first, or null when the
     * list is empty or nothing matches.
     */
    public ThresholdValue nextAfter(ThresholdValue inputThreshold) {

        if (entries == null || entries.isEmpty()) return null;

        for (int i=0; i < entries.size(); i++) {
            if ( inputThreshold.threshold.equalsIgnoreCase(entries.get(i).threshold) ) {
                if (i < entries.size()-1) {
                    return entries.get( i+1 );
                }
                return entries.get( 0 );
            }
        }

        return null;
    }

    /**
     * Searches from the end and returns the entry before the match, wrapping from first to last.
     */
    public ThresholdValue previousBefore(ThresholdValue inputThreshold) {

        if (entries == null || entries.isEmpty()) return null;

        for (int i=entries.size()-1; i >= 0; i--) {
            if ( inputThreshold.threshold.equalsIgnoreCase(entries.get(i).threshold) ) {
                if (i > 0) {
                    return entries.get( i-1 );
                }
                return entries.get( entries.size() - 1 );
            }
        }

        return null;
    }

    /**
     * Returns the first entry whose threshold matches ignoring case, or null.
     */
    public ThresholdValue findByThreshold(String thresholdName) {
        for (ThresholdValue item : entries) {
            if ( thresholdName.equalsIgnoreCase(item.threshold) ) {
                return item;
            }
        }
        return null;
    }
}
