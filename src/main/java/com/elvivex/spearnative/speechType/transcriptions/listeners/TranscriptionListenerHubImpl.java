/*
 * Keeps one TranscriptionModeListener per integer id in a HashMap and sends each event to all of
 * them. Each notify method loops over the current entries and calls the matching listener method
 * directly on the caller's thread, in the map's unspecified iteration order. TranscriptionApiImpl
 * registers listeners through addListener during initialize and empties the hub with
 * clearListeners in onDestroy.
 */
package com.elvivex.spearnative.speechType.transcriptions.listeners;

import com.elvivex.spearnative.speechType.transcriptions.api.TranscriptionModeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Hub implementation for transcription listeners
 */
@Deprecated
public class TranscriptionListenerHubImpl implements TranscriptionListenerHub {

    /**
     * Simple name of this class
     */
    private static final String TAG = TranscriptionListenerHubImpl.class.getSimpleName();

    /**
     * Registered listeners, allow multiple listeners of each type, but ensure each is only
     * added once.  Only the latest listener for each listener id is maintained.
     */
    private HashMap<Integer, TranscriptionModeListener> listeners = new HashMap<Integer, TranscriptionModeListener>();

    /**
     * A null listener is ignored; reusing an id replaces the earlier listener, so only the latest
     * one per id is kept.
     */
    @Override
    public final void addListener(int listenerId, TranscriptionModeListener listener) {
        if (listener != null) {
            listeners.put(listenerId, listener);
        }
    }


    @Override
    public final void removeListener(int listenerId) {
        // Removing an id that is not registered does nothing.
        listeners.remove(listenerId);
    }


    @Override
    public final void notifyInitComplete() {
        // Each listener is called in turn; if one throws, the listeners after it in the loop are
        // not reached.
        for (Map.Entry<Integer, TranscriptionModeListener> entry : listeners.entrySet()) {
            entry.getValue().onTranscriptionInitComplete();
        }
    }


    @Override
    public final void notifyInitError(Throwable e) {
        for (Map.Entry<Integer, TranscriptionModeListener> entry : listeners.entrySet()) {
            entry.getValue().onTranscriptionInitError(e);
        }
    }

    @Override
    public final void notifyCommitResult(String commitResult) {
        for (Map.Entry<Integer, TranscriptionModeListener> entry : listeners.entrySet()) {
            entry.getValue().onTranscriptionCommitResult(commitResult);
        }
    }

    @Override
    public final void notifyIntermediateResult(String intermediateResult) {
        for (Map.Entry<Integer, TranscriptionModeListener> entry : listeners.entrySet()) {
            entry.getValue().onTranscriptionIntermediateResult(intermediateResult);
        }
    }

    @Override
    public final void notifyVadResult(String vadFlag) {
        for (Map.Entry<Integer, TranscriptionModeListener> entry : listeners.entrySet()) {
            entry.getValue().onTranscriptionVadResult(vadFlag);
        }
    }

    @Override
    public final void notifyListeningStarted() {
        for (Map.Entry<Integer, TranscriptionModeListener> entry : listeners.entrySet()) {
            // onStartListening and onStopListening come from SpeechProcessListener, which
            // TranscriptionModeListener extends.
            entry.getValue().onStartListening();
        }
    }

    @Override
    public final void notifyListeningStopped() {
        for (Map.Entry<Integer, TranscriptionModeListener> entry : listeners.entrySet()) {
            entry.getValue().onStopListening();
        }
    }

    @Override
    public final void clearListeners() {
        // Replaces the map with a new empty one, so every earlier id is dropped and later
        // addListener calls start from an empty registry.
        listeners = new HashMap<Integer, TranscriptionModeListener>();
    }
}
