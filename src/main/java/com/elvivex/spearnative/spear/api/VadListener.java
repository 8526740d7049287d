package com.elvivex.spearnative.spear.api;

import com.elvivex.spearnative.TamVadPair;

/**
 * VadListener notifies the consumer of VAD events.
 *
 */
public interface VadListener {
    /**
     * Voice activity detection result.
     *
     * @param tamVadPair contains the VAD result
     */
    void onVadResult(TamVadPair tamVadPair);
}
