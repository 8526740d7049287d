package com.elvivex.spearnative.spear.api;

import com.elvivex.spearnative.SpearWakeUpResult;

/**
 * SpearWakeUpListener notifies the consumer of SpearWakeUp events.
 */
public interface SpearWakeUpListener {
    /**
     * Wake up has started to listen.
     */
    void onStartWakeUpListening();

    /**
     * Wake up has finished listening.
     */
    void onStopWakeUpListening();

    /**
     * Callback to be consumed when recognition produces an output.
     * @param spearWakeUpResult containing keyword that was detected
     */
    void onCommitResult(SpearWakeUpResult spearWakeUpResult);

}
