package com.elvivex.spearnative.speechType.transcriptions.listeners;

import com.elvivex.spearnative.speechType.transcriptions.api.TranscriptionModeListener;

/**
 * The {@link com.elvivex.spearnative.speechType.transcriptions.api.TranscriptionApi} will notify any
 * registered listeners using this hub
 */
@Deprecated
public interface TranscriptionListenerHub {

    /**
     * Adds a new listener for transcription events.
     *
     * @param listenerId the id which can be used in un-subscriber
     * @param listener   listener that will be called when certain events happen
     */
    void addListener(int listenerId, TranscriptionModeListener listener);

    /**
     * Removes a listener from transcription events.
     *
     * @param listenerId the id of listener to be removed
     */
    void removeListener(int listenerId);

    /**
     * Notifies the initialization complete event to all registered listeners
     */
    void notifyInitComplete();

    /**
     * Notifies the initialization error event to all registered listeners
     */
    void notifyInitError(Throwable t);

    /**
     * Notified the Commit event with the final result of the committed speech to all registered listeners
     */
    void notifyCommitResult(String commitResult);

    /**
     * Notifies the Intermediate results with the hypothesis string to all registered listeners
     */
    void notifyIntermediateResult(String intermediateResult);

    /**
     * Notifies the VAD flag of spear native to all registered listeners
     */
    void notifyVadResult(String vadFlag);

    /**
     * Notifies the Listening started event to all registered listeners
     */
    void notifyListeningStarted();

    /**
     * Notifies the Listening stopped event to all registered listeners
     */
    void notifyListeningStopped();

    /**
     * Clear on destroy
     */
    void clearListeners();
}
