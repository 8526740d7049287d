/*
 * Stores mic state listeners in a HashMap keyed by their int id.
 */
package com.elvivex.spearnative.audio.micstate;

import com.elvivex.spearnative.audio.AudioTask;

import java.util.HashMap;

/**
 * Keeps mic state listeners in a HashMap keyed by id.
 *
 */
public class MapListenerRegistry implements  ListenerRegistry{
    private static final String TAG = MapListenerRegistry.class.getSimpleName();

    private HashMap<Integer, AudioTask.OnMicStateChangeListener> listeners = new HashMap<Integer, AudioTask.OnMicStateChangeListener>();

    @Override
    public final void register(final int id, final AudioTask.OnMicStateChangeListener listener) {
        // A null listener is ignored. Registering an id that is already present replaces its
        // listener.
        if (listener != null) listeners.put(id, listener);
    }

    @Override
    public final void unregister(int id) {
        // Removing an id that is not present leaves the map unchanged.
        listeners.remove(Integer.valueOf(id));
    }

    @Override
    public final void clear() {
        // Replaces the map with a new empty one instead of emptying the existing map.
        listeners = new HashMap<Integer, AudioTask.OnMicStateChangeListener>();
    }


}
