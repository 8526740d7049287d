/*
 * Holds one transcription with its cost and is built through of().
 */
package com.elvivex.spearnative;

public class TamTranscriptionPair {
    public String transcription = null;
    public float cost;

    private TamTranscriptionPair(String s, float c) {
        transcription = s;
        cost = c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TamTranscriptionPair that = (TamTranscriptionPair) o;
        // Cost is compared with ==, so a NaN cost never equals itself, and a null transcription on
        // this side throws NullPointerException.
        return this.transcription.equals(that.transcription) && this.cost == that.cost;
    }

    @Override
    public String toString() {
        return "(" + transcription + ", " + cost + ")";
    }

    public static TamTranscriptionPair of(String transcription, float cost) {
        return new TamTranscriptionPair(transcription, cost);
    }
}
