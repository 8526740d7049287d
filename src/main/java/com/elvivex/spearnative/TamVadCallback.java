package com.elvivex.spearnative;

/**
 * Receives one voice-activity event at a time during continuous processing.
 */
public interface TamVadCallback {
    void onVadResult(TamVadPair result);
}
