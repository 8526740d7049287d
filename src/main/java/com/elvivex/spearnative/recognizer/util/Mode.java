/*
 * Gives each mode a fixed int constant, read back through getSpearConstant: TRANS is 1, COMMAND is
 * 0.
 */
package com.elvivex.spearnative.recognizer.util;

public enum Mode {
    TRANS(1),
    COMMAND(0);

    private final int value;

    Mode(final int spearConstant) {
        this.value = spearConstant;
    }

    public final int getSpearConstant() {
        return value;
    }
}
