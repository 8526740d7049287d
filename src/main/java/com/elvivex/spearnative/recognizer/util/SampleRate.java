/*
 * Lists two sample rates, each pairing its rate in Hz with a separate int constant: 16000 Hz maps
 * to 0, 8000 Hz maps to 1.
 */
package com.elvivex.spearnative.recognizer.util;

public enum SampleRate {
    _16000(0, 16000),
    _8000(1, 8000);

    private final int spearConstant;
    private final int sampleRateValue;

    SampleRate(final int spearConstant, final int sampleRateValue) {
        this.spearConstant = spearConstant;
        this.sampleRateValue = sampleRateValue;
    }

    public final int getSpearConstant() {
        return spearConstant;
    }

    public final int getSampleRateValue() {
        return sampleRateValue;
    }
}
