/*
 * Keeps init listeners by int id and tells each listener held at that moment that init finished,
 * passing the RegistrationMode, or that it failed, passing the throwable. Nothing is stored for
 * replay, so a listener added after a notify call never receives that call.
 */
package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.RegistrationMode;
import com.elvivex.spearnative.spear.api.SpearInitListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener per id. Notification order follows HashMap iteration and is not fixed.
 */
public class SpearInitDispatcher implements SpearInitRegistry {
    @SuppressWarnings("unused")
    private static final String TAG = SpearInitDispatcher.class.getSimpleName();
    private HashMap<Integer, SpearInitListener> listeners = new HashMap<Integer, SpearInitListener>();

    @Override
    public final void addListener(int uniqueId, SpearInitListener listener) {
        // A null listener is ignored, leaving any existing entry for that id in place.
        if (listener != null) {
            listeners.put(uniqueId, listener);
        }
    }

    @Override
    public final void removeListener(int uniqueId) {
        listeners.remove(uniqueId);
    }

    @Override
    public final void notifyInitComplete(RegistrationMode mode) {
        // A listener that throws stops the loop, and the listeners after it are not told.
        for (Map.Entry<Integer, SpearInitListener> listenerPair : listeners.entrySet()) {
            SpearInitListener listener = listenerPair.getValue();
            listener.onSpearInitComplete(mode);
        }
    }

    @Override
    public final void notifyInitError(final Throwable t) {
        for (Map.Entry<Integer, SpearInitListener> listenerPair : listeners.entrySet()) {
            SpearInitListener listener = listenerPair.getValue();
            listener.onSpearInitError(t);
        }
    }

    @Override
    public final void clear() {
        // Swapping in a new map leaves any notify loop that is already running iterating the old
        // one.
        listeners = new HashMap<Integer, SpearInitListener>();
    }
}
