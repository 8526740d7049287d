package com.elvivex.spearnative.spear.api;

import com.elvivex.spearnative.recognizer.ProcessMode;
import com.elvivex.spearnative.speechType.commands.api.CommandList;
import com.elvivex.spearnative.speechType.model.SpearPerformanceData;

import java.io.File;

/**
 * Recognizer obtained from SpearSdkApi.createSpeechRecognizer, which requires a completed
 * initialization. One instance serves either an FST grammar or a command-list grammar, chosen by
 * which set method is called. The int-returning methods report -1 instead of throwing when no
 * recognizer exists or the state does not allow the call, so check their results. The set/change
 * grammar methods and getPronunciation throw UnInitializeException instead. Call onDestroy when
 * finished. SpearSdkApi.destroy() also destroys the most recently created instance, and
 * updateSpearConfig passes that same instance to the config helper.
 */
public interface SpeechRecognizer {
    /**
     * Register RecognitionListener event.
     * Useful when you need to access data after processing transcription.
     *
     * @param uniqueId identifier to be used in unsubscribeRecognitionListener
     * @param listener Listener for recognition events (e.g. commit result, etc.)
     *
     */
    void subscribeRecognitionListener(int uniqueId, RecognitionListener listener);

    /**
     * Unregister RecognitionListener that was registered using the uniqueId in subscribeRecognitionListener.
     *
     * This is the inverse of subscribeRecognitionListener().
     *
     * @param uniqueId identifier to be used to identify what event to unregister from
     * @see #subscribeRecognitionListener(int, RecognitionListener) for more details
     */
    void unsubscribeRecognitionListener(int uniqueId);

    /**
     * Register a VadListener with a unique integer identifier.
     *
     * Shall be used to retrieve VAD results
     *
     * @param uniqueId identifier to be used in unsubscribeVadListener
     * @param listener for what to do when a corresponding event is triggered
     *
     */
    void subscribeVadListener(int uniqueId, VadListener listener);

    /**
     * Unregister VadListener that was registered using the uniqueId in subscribeVadListener.
     * This is the inverse of subscribeVadListener().
     *
     * @param uniqueId identifier to be used to identify what event to unregister from
     * @see #subscribeVadListener(int, VadListener) for more details
     */
    void unsubscribeVadListener(int uniqueId);

    /**
     * Loads an fst grammar for the recognizer.
     *
     * @param fstNamePath  Grammar file to used
     * @param loadFstExternally denotes whether fstNamePath refers to an fst grammar in the assets folder, or if it is a path to a file on the system
     * @throws UnInitializeException if unable to load grammar
     *
     */
    void setFstGrammar(String fstNamePath, boolean loadFstExternally) throws UnInitializeException;

    /**
     * Changes the grammar of the current recognizer to the given fst
     *
     * @param fstNamePath       path to the fst grammar
     * @param loadFstExternally denotes whether fstNamePath refers to an fst grammar in the assets folder, or if it is a path to a file on the system
     * @throws UnInitializeException if unable to change recognizer
     *
     */
    void changeFstGrammar(String fstNamePath, boolean loadFstExternally) throws UnInitializeException;

    /**
     * Loads a command list grammar for the recognizer.
     * Add commands that you want recognized to commandList.
     *
     * @param commandList Grammar CommandList  to used
     *
     * @throws UnInitializeException if unable to load grammar
     */
    void setCommandListGrammar(CommandList commandList) throws UnInitializeException;

    /**
     * Changes current recognizer by taking an commandList
     *
     * @param commandList   commandList
     * @throws UnInitializeException if unable to change recognizer
     */
    void changeCommandListGrammar(CommandList commandList) throws UnInitializeException;

    /**
     * Get pronunciation of the commands in commandList.
     *
     * @param commandList list of commands to be used for grammar
     * @return pronunciations of the commands
     *
     * @throws UnInitializeException if unable to get pronunciation
     */
    String[] getPronunciation(CommandList commandList) throws UnInitializeException;


    /**
     * Start recognition for audio recognition.
     *
     * @return -1 if no recognizer has been created or if the current recognizer is recognizing. Otherwise, 0.
     * @param isInputFromMic Set to true if mic is being used as a source. Otherwise, set to false if
     *            using provided audio file(s) or feeding audio data
     */
    int startListening(boolean isInputFromMic);

    /**
     * Stops listening and finalizes the transcription.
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
     * @return -1 if no recognizer has been created, or if it is currently recognizing. If
     * not recognizing, returns 0.
     */
    int transcribeAudioFile(File audioFile);

    /**
     * Feeds raw audio data to the recognizer.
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
     * @return percent complete
     */
    int getPercentComplete();

    /**
     * Save audio file
     * @param shouldSaveAudio specifically sets whether to save the input audio or not. true to save the input audio.
     *
     * @return 0 if a recognizer has been created; -1 otherwise
     */
    int saveRecognizerInputAudio(boolean shouldSaveAudio);

    /**
     * Save text file
     * @param shouldSaveResult specifically sets whether to save text file or not. true to save text file.
     *
     * @return 0 if a recognizer has been created; -1 otherwise
     */
    int saveRecognizerResult(boolean shouldSaveResult);

    /**
     * Sets different name for a text file
     * @param name a String representing the name of the text file
     * @return 0 if a recognizer has been created; -1 otherwise
     */
    int setRecognizerResultFileName(String name);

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
     * Removes all data including listeners and removes recognizer and engines
     */
    void onDestroy();

    CommandList getCommandList();

    String getFstNamePath();

    boolean getShouldLoadFstExternally();

    boolean getIsGrammarOnTheFlyUsed();

    void createNewRecognizerPointer();

    boolean isSpearListening();
}
