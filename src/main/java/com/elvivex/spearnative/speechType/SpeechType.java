/*
 * Common control surface of a speech type: start, stop or force-stop listening, decode a file or
 * raw bytes, query initialization, running and listening state and performance data, set
 * audio-saving options, and release everything in onDestroy.
 */
package com.elvivex.spearnative.speechType;

import com.elvivex.spearnative.recognizer.ProcessMode;
import com.elvivex.spearnative.speechType.model.SpearPerformanceData;

import java.io.File;

@Deprecated
public interface SpeechType {
    void startListening();

    void startListening(boolean shouldOpenMic);

    void stopListening();

    void forceStopListening();

    void transcribeAudioFile(File f);

    void transcribeAudioData(byte[] data);

    boolean isInitializing();

    boolean isInitialized();

    boolean isSpearRunning();

    boolean isSpearListening();

    ProcessMode getCurrentSpearState();

    SpearPerformanceData getSpearPerformanceData();

    void shouldSaveRawAudioOutput(boolean shouldSaveAudio);

    void shouldSaveHypothesis(boolean shouldSaveHypotheses);

    void setAudioOutputFileName(String fileName);

    String getAudioFileLocation();

    void onDestroy();
}
