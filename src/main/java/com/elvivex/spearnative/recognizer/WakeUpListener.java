/*
 * Receives each wake-up result forwarded by a wake-up recognizer.
 */
package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.SpearWakeUpResult;

public interface WakeUpListener {

    void onWakeUpResult(SpearWakeUpResult spearWakeUpResult);

}
