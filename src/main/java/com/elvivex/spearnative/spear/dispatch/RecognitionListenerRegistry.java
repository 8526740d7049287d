package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.TamTranscriptionPair;
import com.elvivex.spearnative.spear.api.RecognitionListener;

/**
 * Listeners are keyed by an int id. Each notify call reaches every registered listener.
 */
public interface RecognitionListenerRegistry {

    public void addListener(int uniqueId, RecognitionListener listener);

    public void removeListener(int uniqueId);

    public void notifyCommitResult(TamTranscriptionPair[] results);

    public void notifyIntermediateResult(TamTranscriptionPair[] results);

    public void notifyStartListening();

    public void notifyStopListening();

    public void notifyRecognitionError(final Throwable t);

    public void clear();
}
