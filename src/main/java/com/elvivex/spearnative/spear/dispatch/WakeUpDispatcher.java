/*
 * Keeps wake-up listeners by int id and forwards commit results and start and stop events to each
 * listener held when the call is made. notifyStartListening and notifyStopListening call
 * onStartWakeUpListening and onStopWakeUpListening. Each call runs synchronously on the caller's
 * thread.
 */
package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.SpearWakeUpResult;
import com.elvivex.spearnative.spear.api.SpearWakeUpListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds at most one listener per id. Notification order follows HashMap iteration and is not
 * fixed.
 */
public class WakeUpDispatcher implements WakeUpRegistry {
    @SuppressWarnings("unused")
    private static final String TAG = WakeUpDispatcher.class.getSimpleName();
    private HashMap<Integer, SpearWakeUpListener> listeners = new HashMap<Integer, SpearWakeUpListener>();

    @Override
    public final void addListener(int uniqueId, SpearWakeUpListener listener) {
        // A null listener is ignored, so the listener already under that id stays. A non-null
        // one replaces it.
        if (listener != null) {
            listeners.put(uniqueId, listener);
        }
    }

    @Override
    public final void removeListener(int uniqueId) {
        // Removing an unknown id does nothing.
        listeners.remove(uniqueId);
    }

    @Override
    public final void notifyCommitResult(SpearWakeUpResult result) {
        // If a listener throws, the loop stops and the exception reaches the caller.
        for (Map.Entry<Integer, SpearWakeUpListener> listenerPair : listeners.entrySet()) {
            SpearWakeUpListener listener = listenerPair.getValue();
            // Every listener receives the same result object.
            listener.onCommitResult(result);
        }

    }

    @Override
    public final void notifyStartListening() {
        for (Map.Entry<Integer, SpearWakeUpListener> listenerPair : listeners.entrySet()) {
            SpearWakeUpListener listener = listenerPair.getValue();
            listener.onStartWakeUpListening();
        }
    }

    @Override
    public final void notifyStopListening() {
        for (Map.Entry<Integer, SpearWakeUpListener> listenerPair : listeners.entrySet()) {
            SpearWakeUpListener listener = listenerPair.getValue();
            listener.onStopWakeUpListening();
        }
    }

    @Override
    public final void clear() {
        // A new map is swapped in, so a loop that is already running keeps its old entries while
        // later calls see no listeners.
        listeners = new HashMap<Integer, SpearWakeUpListener>();
    }
}
