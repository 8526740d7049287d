package com.elvivex.spearnative.spear.api;

import com.elvivex.spearnative.recognizer.ProcessMode;
import com.elvivex.spearnative.speechType.model.SpearPerformanceData;

import java.io.File;

/**
 * SpearWakeUp is an API that listens for a wake word or phrase, given either as an FST grammar
 * or as a wake word.
 */
public interface SpearWakeUp {
    /**
     * Register to SpearWakeUpListener
     * @param uniqueId identifier to be used in unsubscribeSpearWakeUpListener
     * @param listener wakeup
     *
     */
    void subscribeSpearWakeUpListener(int uniqueId, SpearWakeUpListener listener);

    /**
     * Unregister SpearWakeUpListener that was registered using the uniqueId in subscribeSpearWakeUpListener.
     *
     * This is the inverse of subscribeSpearWakeUpListener()
     *
     * @param uniqueId identifier to be used to identify what event to unregister from
     * @see #subscribeSpearWakeUpListener(int, SpearWakeUpListener) for more details
     */
    void unsubscribeSpearWakeUpListener(int uniqueId);

    /**
     * Initializes SpearWakeUp using a fst path.
     * @param fstNamePath path to fst grammar. The grammar should be constrained to the expected wake word/phrase
     * @return error code
     * @throws UnInitializeException if load grammar failed
     */
    int initWithFst(String fstNamePath) throws UnInitializeException;

    /**
     * Initializes SpearWakeUp using a given wake word.
     * @param wakeWord the wake word to listen for
     * @return error code
     * @throws UnInitializeException if load grammar failed
     */
    int initWithWakeWord(String wakeWord) throws UnInitializeException;



    /**
     * Start recognition for audio recognition.
     *
     * @return -1 if no recognizer has been created or if the current recognizer is running. Otherwise, 0.
     * @param isInputFromMic Set to true if mic is being used as a source. Otherwise, set to false if
     *            using provided audio file(s) or feeding audio data
     */
    int startListening(boolean isInputFromMic);

    /**
     * Stops listening and finalizes the recognition.
     *
     * @return -1 if no recognizer has been created or if no recognition is running. Otherwise, 0.
     */
    int stopListening();

    /**
     * Manually stop recognizing right away.
     *
     * @return -1 if no recognizer has been created or if no recognition is running. Otherwise, 0.
     */
    int forceStopListening();

    /**
     * Uses a File object containing audio as the audio source.
     *
     * @param audioFile to be transcribed
     * @return -1 if no recognizer has been created, or if it is currently running. Otherwise, 0.
     */
    int transcribeAudioFile(File audioFile);

    /**
     * Feeds raw audio data to the recognizer.
     *
     * @return 0 if a recognizer has been created; -1 otherwise
     */
    int transcribeAudioData(byte[] audioData);

    /**
     * Retrieves state of recognizer
     * @return State of the recognizer.
     * ProcessMode.UNINITIALIZED is returned if a speech recognizer has not been created.
     */
    ProcessMode getSpeechRecognizerState();

    /**
     * Gets current performance data as a POJO.
     * @return Returns a SpearPerformanceData object that contains the real time ratio,
     * audio duration buffered (in seconds), and buffered block size.
     */
    SpearPerformanceData getSpearPerformanceData();

    /**
     * Gets percent complete for audio file(s)
     *
     * @return percent complete; -1 if no recognizer has been created.
     */
    int getPercentComplete();

    /**
     * Save audio file
     * @param shouldSave specifically sets whether to save the input audio or not. true to save the input audio.
     *
     * @return 0 if a recognizer has been created; -1 otherwise
     */
    int saveRecognizerInputAudio(boolean shouldSave);

    /**
     * Save text file
     * @param shouldSave specifically sets whether to save text file or not. true to save text file.
     *
     * @return 0 if a recognizer has been created; -1 otherwise
     */
    int saveRecognizerResult(boolean shouldSave);

    /**
     * Sets different name for a text file
     * @param resultFileName a String representing the name of the text file
     * @return 0 if a recognizer has been created; -1 otherwise
     */
    int setRecognizerResultFileName(String resultFileName);

    /**
     * Get location to where files are being saved
     * @return storage locations
     */
    String getRecognizerResultStorageLocation();

    /**
     * Flush all pending speech data
     *
     * @return 0 if a recognizer has been created; -1 otherwise.
     */
    int flushBuffer();

    /**
     * Removes listeners and the recognizer
     */
    void onDestroy();
}
