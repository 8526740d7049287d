package com.elvivex.spearnative.spear.api;

import com.elvivex.spearnative.TamTranscriptionPair;

/**
 * Listener for transcription events.
 */
public interface RecognitionListener {
    /**
     * transcription has started processing.
     */
    void onStartListening();

    /**
     * transcription has finished
     */
    void onStopListening();

    /**
     * An error occurred during recognition
     *
     * @param t the issue where there is an error
     */
    void onRecognitionError(Throwable t);

    /**
     * Final transcription results.
     *
     * Access the fields to get the transcription, transcription code, confidence, and start/end frame.
     *
     * See TamTranscriptionPair for more details.
     *
     * @param tamTranscriptionPairs transcription results
     */
    void onCommitResult(TamTranscriptionPair[] tamTranscriptionPairs);

    /**
     * Similar to onCommitResult. However, this is triggered for results that are not final.
     *
     * @param tamTranscriptionPairs transcription results
     */
    void onIntermediateResult(TamTranscriptionPair[] tamTranscriptionPairs);
}
