/*
 * Callbacks for commands mode: init success or failure, intermediate and committed command text,
 * plus inherited start and stop listening events.
 */
package com.elvivex.spearnative.speechType.commands.api;

import com.elvivex.spearnative.recognizer.SpeechProcessListener;

@Deprecated
public interface CommandsModeListener extends SpeechProcessListener {

    void onCommandsInitComplete();

    void onCommandsInitError(Throwable initError);

    void onCommandsCommitResult(String result);

    void onCommandsIntermediateResult(String result);
}
