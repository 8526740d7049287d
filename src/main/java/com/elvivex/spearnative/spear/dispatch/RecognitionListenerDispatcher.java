/*
 * Keeps recognition listeners in a map keyed by int id and passes each event (commit result,
 * intermediate result, start, stop, error) to every listener held at call time. Calls run
 * synchronously on the caller's thread, one listener after another. Listeners are added, replaced
 * or removed by id, and clear empties the set by swapping in a new map.
 */
package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.TamTranscriptionPair;
import com.elvivex.spearnative.spear.api.RecognitionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds at most one listener per id. HashMap iteration gives no fixed notification order.
 */
public class RecognitionListenerDispatcher implements RecognitionListenerRegistry {
    private static final String TAG = RecognitionListenerDispatcher.class.getSimpleName();
    private HashMap<Integer, RecognitionListener> listeners = new HashMap<Integer, RecognitionListener>();

    @Override
    public final void addListener(int uniqueId, RecognitionListener listener) {
        // A null listener is ignored, so any listener already under that id stays. A non-null
        // listener replaces it.
        if (listener != null) {
            listeners.put(uniqueId, listener);
        }
    }

    @Override
    public final void removeListener(int uniqueId) {
        // Removing an id that has no listener does nothing.
        listeners.remove(uniqueId);
    }

    @Override
    public final void notifyCommitResult(TamTranscriptionPair[] results) {
        // If a listener throws, the rest are not notified and the exception reaches the caller.
        // Adding or removing a listener from inside a callback changes the map while it is being
        // iterated, and the HashMap iterator can then throw ConcurrentModificationException.
        for (Map.Entry<Integer, RecognitionListener> listenerPair : listeners.entrySet()) {
            RecognitionListener listener = listenerPair.getValue();
            // The same results array goes to every listener, so a change made by one listener is
            // seen by those notified after it.
            listener.onCommitResult(results);
        }

    }

    @Override
    public final void notifyIntermediateResult(TamTranscriptionPair[] results) {
        for (Map.Entry<Integer, RecognitionListener> listenerPair : listeners.entrySet()) {
            RecognitionListener listener = listenerPair.getValue();
            listener.onIntermediateResult(results);
        }
    }

    @Override
    public final void notifyStartListening() {
        for (Map.Entry<Integer, RecognitionListener> listenerPair : listeners.entrySet()) {
            RecognitionListener listener = listenerPair.getValue();
            listener.onStartListening();
        }
    }

    @Override
    public final void notifyStopListening() {
        for (Map.Entry<Integer, RecognitionListener> listenerPair : listeners.entrySet()) {
            RecognitionListener listener = listenerPair.getValue();
            listener.onStopListening();
        }
    }

    @Override
    public final void notifyRecognitionError(final Throwable t) {
        for (Map.Entry<Integer, RecognitionListener> listenerPair : listeners.entrySet()) {
            RecognitionListener listener = listenerPair.getValue();
            listener.onRecognitionError(t);
        }
    }

    @Override
    public final void clear() {
        // The map is replaced rather than emptied, so a notify loop that is already running
        // finishes over the old listeners.
        listeners = new HashMap<Integer, RecognitionListener>();
    }
}
