/*
 * Pairs a threshold string with a value string; ThresholdTable builds one for each parsed pair.
 */
package com.jalvador.hawes.data.objects;

public class ThresholdValue {
    public String threshold;
    public String value;

    public ThresholdValue() {
        this.threshold = "";
        this.value = "...";
    }

    public ThresholdValue(String threshold, String extraInfo) {
        this.threshold = threshold;
        this.value = extraInfo;
    }
}
