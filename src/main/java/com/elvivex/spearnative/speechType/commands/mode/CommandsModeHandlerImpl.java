/*
 * Relays each commands-mode event to every listener currently registered by looping over the map
 * entries and calling the matching CommandsModeListener method. Registration, removal and
 * notification may come from different threads without locking.
 */
package com.elvivex.spearnative.speechType.commands.mode;

import com.elvivex.spearnative.speechType.commands.api.CommandsModeListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listeners are held in a ConcurrentHashMap, so notification order is unspecified, re-adding an id
 * replaces the earlier listener, and listeners may be added while another thread notifies.
 */
@Deprecated
public class CommandsModeHandlerImpl implements CommandsModeHandler {

    @SuppressWarnings("unused")
    private static final String tag = CommandsModeHandlerImpl.class.getSimpleName();
    /**
     * clearListeners swaps in a new map instead of clearing this one. Volatile makes the new
     * reference visible to notifying threads, while a loop already running finishes over the old
     * map.
     */
    private volatile Map<Integer, CommandsModeListener> listeners = new ConcurrentHashMap<>();

    @Override
    public final void addListener(int listenerId, CommandsModeListener commandsModeListener) {
        // A null listener is ignored, leaving any listener already stored under that id in place.
        if (commandsModeListener != null)
            listeners.put(listenerId, commandsModeListener);
    }

    @Override
    public final void removeListener(int listenerId) {
        // Removing an id that is not registered does nothing.
        listeners.remove(listenerId);
    }

    @Override
    public final void notifyInitComplete() {
        // The map's iterator is weakly consistent, so adding or removing a listener meanwhile
        // throws no ConcurrentModificationException.
        for (Map.Entry<Integer, CommandsModeListener> listener : listeners.entrySet()) {
            listener.getValue().onCommandsInitComplete();
        }
    }

    @Override
    public final void onError(Throwable initError) {
        // Initialization failures reach listeners through onCommandsInitError.
        for (Map.Entry<Integer, CommandsModeListener> listener : listeners.entrySet()) {
            listener.getValue().onCommandsInitError(initError);
        }
    }

    @Override
    public final void notifyCommitResult(String result) {
        for (Map.Entry<Integer, CommandsModeListener> listener : listeners.entrySet()) {
            listener.getValue().onCommandsCommitResult(result);
        }
    }

    @Override
    public final void notifyIntermediateResult(String result) {
        for (Map.Entry<Integer, CommandsModeListener> listener : listeners.entrySet()) {
            listener.getValue().onCommandsIntermediateResult(result);
        }
    }

    @Override
    public final void notifyStartListening() {
        for (Map.Entry<Integer, CommandsModeListener> listener : listeners.entrySet()) {
            // Start and stop events use the onStartListening and onStopListening callbacks that
            // CommandsModeListener inherits from SpeechProcessListener.
            listener.getValue().onStartListening();
        }
    }

    @Override
    public final void notifyStopListening() {
        for (Map.Entry<Integer, CommandsModeListener> listener : listeners.entrySet()) {
            listener.getValue().onStopListening();
        }
    }

    @Override
    public final void clearListeners() {
        // Every listener is dropped at once; listeners added afterwards go into the new map.
        listeners = new ConcurrentHashMap<>();
    }
}
