package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.recognizer.util.Mode;

/**
 * Common contract for feeding 16-bit audio buffers to a recognizer and routing its results.
 */
public interface Recognizer {

    Mode getMode();

    void process(short[] buffer);

    /**
     * Stops the recognizer from any further processing
     */
    void stop();

    void setWakeUpListener(WakeUpListener wakeUpListener);

    void setGrammar(Grammar grammar);

    /**
     * Sets the secondary {@link RecognizerListener}
     */
    void setSecondaryListener(RecognizerListener listener);
}
