package com.elvivex.spearnative.speechType.transcriptions.api;

import com.elvivex.spearnative.recognizer.SpeechProcessListener;

/**
 * Class to map callback's from various sources to those expected for Transcription mode
 */
@Deprecated
public interface TranscriptionModeListener extends SpeechProcessListener {

    /**
     * Notifies that the initialization is complete
     */
    void onTranscriptionInitComplete();

    /**
     * Notifies in case of initialize error
     */
    void onTranscriptionInitError(Throwable t);

    /**
     * Notified the Commit event with the final result of the committed speech
     */
    void onTranscriptionCommitResult(String commitResult);

    /**
     * Notifies the intermediate result with the hypothesis string
     */
    void onTranscriptionIntermediateResult(String intermediateResult);

    /**
     * Notifies the current VAD flag of SpearNative
     */
    void onTranscriptionVadResult(String vadFlag);
}
