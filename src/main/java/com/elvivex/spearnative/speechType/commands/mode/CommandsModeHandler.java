/*
 * Contract between CommandsSpeechType and its listeners: listeners are keyed by integer id, and
 * each notify call, or onError for init failures, relays one event to them.
 */
package com.elvivex.spearnative.speechType.commands.mode;

import com.elvivex.spearnative.speechType.commands.api.CommandsModeListener;

@Deprecated
public interface CommandsModeHandler {
    void addListener(int listenerId, CommandsModeListener commandsModeListener);

    void removeListener(int listenerId);

    void notifyInitComplete();

    void onError(Throwable initError);

    void notifyCommitResult(String result);

    void notifyIntermediateResult(String result);

    void notifyStartListening();

    void notifyStopListening();

    void clearListeners();
}
