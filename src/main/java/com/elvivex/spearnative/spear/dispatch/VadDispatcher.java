package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.TamVadPair;
import com.elvivex.spearnative.spear.api.VadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener per mode, notified in HashMap order, which is not fixed.
 */
public final class VadDispatcher implements VadRegistry {
    private HashMap<Integer, VadListener> listeners = new HashMap<Integer, VadListener>();

    @Override
    public final void addListener(int customMode, VadListener listener) {
        // A null listener is ignored and does not clear the mode.
        if (listener != null) {
            listeners.put(customMode, listener);
        }
    }

    @Override
    public final void removeListener(int customMode) {
        listeners.remove(customMode);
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
