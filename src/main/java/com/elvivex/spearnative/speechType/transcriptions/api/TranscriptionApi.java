package com.elvivex.spearnative.speechType.transcriptions.api;

import com.elvivex.spearnative.spear.api.UnInitializeException;
import com.elvivex.spearnative.speechType.SpeechType;

/**
 * Public API definition for Transcription Mode
 */
@Deprecated
public interface TranscriptionApi extends SpeechType {

    /**
     * Sets the grammar to perform the recognition
     *
     * @throws UnInitializeException if no grammar file path is given
     */
    void setGrammar(String grammarFileNamePath, boolean shouldLoadGrammarExternally) throws UnInitializeException;

    /**
     * Changes the grammar to perform the recognition
     *
     * @throws UnInitializeException if no grammar file path is given
     */
    void changeGrammar(String grammarFileNamePath, boolean shouldLoadGrammarExternally) throws UnInitializeException;

    /**
     * Provides the completion percentage of the recognition process
     *
     * @return percentage
     */
    int getPercentComplete();
}
