package com.elvivex.spearnative;

/**
 * Receives recognizer output as an array of transcription and cost pairs, used for the
 * transcription, phoneme and final callbacks.
 */
public interface TamSpeechCallback {
    void onSpeechResult(TamTranscriptionPair[] result);
}
