package com.elvivex.spearnative.recognizer;

/**
 * Notifies about the start and the end of listening for speech.
 */

public interface SpeechProcessListener {

    /**
     * Will be called when the recognizer has been started to listen for speech
     */
    void onStartListening();

    /**
     * Will be called when the recognizer stops listening until onStartListening is called again.
     */
    void onStopListening();
}
