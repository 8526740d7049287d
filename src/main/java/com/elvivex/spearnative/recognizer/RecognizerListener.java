/*
 * Receives the commit, partial, voice activity and error events that a continuous recognizer
 * forwards from its native callbacks.
 */
package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.TamTranscriptionPair;
import com.elvivex.spearnative.TamVadPair;

public interface RecognizerListener {

    void onCommitResult(TamTranscriptionPair[] hypList);

    void onIntermediateResult(TamTranscriptionPair[] hypList);

    void onVadResult(TamVadPair vad);

    void onError(Throwable error);
}
