package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.TamVadPair;
import com.elvivex.spearnative.spear.api.VadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener per id, notified in HashMap order, which is not fixed.
 */
public final class VadDispatcher implements VadRegistry {
    private HashMap<Integer, VadListener> listeners = new HashMap<Integer, VadListener>();

    @Override
    public final void addListener(int uniqueId, VadListener listener) {
        // A null listener is ignored and does not clear the id.
        if (listener != null) {
            listeners.put(uniqueId, listener);
        }
    }

    @Override
    public final void removeListener(int uniqueId) {
        listeners.remove(uniqueId);
    }

    @Override
    public final void notifyVadResult(final TamVadPair result) {
        for (Map.Entry<Integer, VadListener> listenerPair : listeners.entrySet()) {
            VadListener listener = listenerPair.getValue();
            listener.onVadResult(result);
        }
    }

    @Override
    public final void clear() {
        // A running notify loop keeps iterating the old map.
        listeners = new HashMap<Integer, VadListener>();
    }
}
