/*
 * Holds one voice-activity flag string with a duration and is built through of().
 */
package com.elvivex.spearnative;

public class TamVadPair {
    public String flag = null;
    public float duration;

    private TamVadPair(String flag, float duration) {
        this.flag = flag;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TamVadPair that = (TamVadPair) o;
        // Duration is compared exactly with ==, so NaN never matches, and a null flag on this side
        // throws NullPointerException.
        return this.flag.equals(that.flag) && this.duration == that.duration;
    }

    @Override
    public String toString() {
        return "(" + flag + ", " + duration + ")";
    }

    public static TamVadPair of(String flag, float duration) {
        return new TamVadPair(flag, duration);
    }
}
