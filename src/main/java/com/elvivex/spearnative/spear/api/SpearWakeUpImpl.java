/*
 * Wraps the shared native wake-up engine for callers. An init method loads a grammar FST or a wake
 * word into the WakeUpManager singleton and then builds a WakeUpRecognizer, plus a SpeechProcessor
 * that wraps it and reads from the shared AudioTask. This object is registered as listener on
 * both, so processor start/stop events and decoder wake-up results are forwarded to subscribers
 * through a WakeUpDispatcher. Every control and query method first checks that the processor
 * exists, so before an init method runs they return -1, an empty string, UNINITIALIZED or empty
 * performance data.
 */
package com.elvivex.spearnative.spear.api;

import com.elvivex.spearnative.SpearWakeUpResult;
import com.elvivex.spearnative.audio.AudioTask;
import com.elvivex.spearnative.audio.micstate.ListenerRegistry;
import com.elvivex.spearnative.recognizer.ProcessMode;
import com.elvivex.spearnative.recognizer.SpeechProcessListener;
import com.elvivex.spearnative.recognizer.SpeechProcessor;
import com.elvivex.spearnative.recognizer.WakeUpListener;
import com.elvivex.spearnative.recognizer.WakeUpRecognizer;
import com.elvivex.spearnative.speechType.model.SpearPerformanceData;
import com.elvivex.spearnative.spear.dispatch.WakeUpDispatcher;
import com.elvivex.spearnative.spear.dispatch.WakeUpRegistry;
import com.elvivex.spearnative.wakeup.WakeUpManager;

import java.io.File;

public final class SpearWakeUpImpl implements SpeechProcessListener, WakeUpListener, SpearWakeUp {
    private AudioTask audioTask;

    /**
     * Process-wide engine from WakeUpManager.getInstance(), so a model loaded here is loaded for
     * every SpearWakeUpImpl.
     */
    private WakeUpManager nativeEngine;

    /* Engines (Recognizer + SpeechProcessor) */
    private WakeUpRecognizer wakeUpDecoder;

    private SpeechProcessor wakeUpProcessor;

    /* Listeners*/
    private WakeUpRegistry wakeUpListeners;

    /* Changes mic state */
    private ListenerRegistry micStateListeners;

    /**
     * Package-private: SpearSdkApi.createSpearWakeUp builds instances once SPEAR is initialized,
     * passing the audio task and mic-state registry it shares with its other recognizers.
     */
    SpearWakeUpImpl(AudioTask audioTask, ListenerRegistry micStateListeners) {
        this.audioTask = audioTask;
        this.micStateListeners = micStateListeners;
        this.wakeUpListeners = new WakeUpDispatcher();
        this.nativeEngine = WakeUpManager.getInstance();
    }

    @Override
    public final void subscribeSpearWakeUpListener(int uniqueId, SpearWakeUpListener listener) {
        wakeUpListeners.addListener(uniqueId, listener);
    }

    @Override
    public final void unsubscribeSpearWakeUpListener(int uniqueId) {
        wakeUpListeners.removeListener(uniqueId);
    }

    /**
     * Builds only the missing pieces, so calling an init method again reuses the existing decoder
     * and processor. The decoder is made first because the processor wraps it.
     */
    private void initEngines() {
        if (wakeUpDecoder == null) {
            wakeUpDecoder = new WakeUpRecognizer();
            wakeUpDecoder.setPrimaryListener(this);
        }

        if (wakeUpProcessor == null) {
            wakeUpProcessor = new SpeechProcessor(wakeUpDecoder, audioTask);
            wakeUpProcessor.setListener(this);
        }
    }

    @Override
    public final int initWithFst(String fstNamePath) throws UnInitializeException {
        try {
            final int resultCode;
            // A result of -1 from the engine means the model did not load; any other code is
            // returned to the caller.
            if ((resultCode = nativeEngine.loadModel(fstNamePath)) == -1) {
                throw new UnInitializeException(
                        "Failed to load Wakeup FST! Please provide valid grammar FST.");
            }
            initEngines();
            return resultCode;
        } catch (Exception e) {
            throw new UnInitializeException(
                    "Failed to load Wakeup FST! Please provide valid grammar FST.", e);
        }
    }

    @Override
    public final int initWithWakeWord(String wakeWord) throws UnInitializeException {
        try {
            final int resultCode;
            if ((resultCode = nativeEngine.loadWakeWord(wakeWord)) == -1) {
                throw new UnInitializeException(
                        "Failed to load Wakeup FST! Please provide valid wake word.");
            }
            initEngines();
            return resultCode;
        } catch (Exception e) {
            throw new UnInitializeException(
                    "Failed to load Wakeup FST! Please provide valid wake word.");
        }
    }

    /**
     * Readiness means only that the processor exists: initEngines sets it and onDestroy clears it.
     */
    private boolean isEngineReady() {
        if (wakeUpProcessor != null) {
            return true;
        }
        return false;
    }

    /**
     * Busy means the processor reports running; startListening and transcribeAudioFile refuse to
     * begin while busy.
     */
    private boolean isBusy() {
        if (isEngineReady() && wakeUpProcessor.isRunning()) {
            return true;
        }
        return false;
    }

    private boolean isListening() {
        if (isEngineReady() && wakeUpProcessor.isListening()) {
            return true;
        }
        return false;
    }

    @Override
    public final int startListening(boolean isInputFromMic) {
        // The mic starts only after the readiness check, so a call that returns -1 leaves it off.
        if (isEngineReady() && !isBusy()) {
            if (isInputFromMic) {
                audioTask.start(micStateListeners);
            }
            // The processor starts after the mic, so with mic input the audio task is already
            // running when processing begins.
            wakeUpProcessor.start();
            return 0;
        }
        return -1;
    }

    @Override
    public final int stopListening() {
        if (isEngineReady() && isListening()) {
            wakeUpProcessor.stop();
            // The audio task is stopped even when startListening was called with isInputFromMic
            // false.
            audioTask.stop();
            return 0;
        }
        return -1;
    }

    @Override
    public final int forceStopListening() {
        if (isEngineReady() && isListening()) {
            // Unlike stopListening, this ends processing right away instead of finalizing the
            // recognition.
            wakeUpProcessor.stopProcessing(true, true);
            audioTask.stop();
            return 0;
        }
        return -1;
    }

    @Override
    public final int transcribeAudioFile(File audioFile) {
        if (isEngineReady() && !isBusy()) {
            wakeUpProcessor.transcribeFile(audioFile);
            return 0;
        }
        return -1;
    }

    @Override
    public final int transcribeAudioData(byte[] audioData) {
        // There is no busy check here, so audio can be fed while a recognition started with
        // startListening(false) is running.
        if (isEngineReady()) {
            wakeUpProcessor.feedAudio(audioData);
            return 0;
        }
        return -1;
    }

    @Override
    public final ProcessMode getSpeechRecognizerState() {
        if (isEngineReady()) {
            return wakeUpProcessor.getProcessMode();
        }
        return ProcessMode.UNINITIALIZED;
    }

    @Override
    public final SpearPerformanceData getSpearPerformanceData() {
        // A new object is returned on each call; when the engine is not ready its fields keep
        // their defaults.
        SpearPerformanceData spearPerformanceData = new SpearPerformanceData();
        if (isEngineReady()) {
            spearPerformanceData.setRealTimeRatio(wakeUpProcessor.getRealtimeFactor());
            spearPerformanceData.setAudioBufferedSeconds(wakeUpProcessor.getAudioSeconds());
            spearPerformanceData.setBufferedBlockSize(wakeUpProcessor.getQueueSize());
        }
        return spearPerformanceData;
    }

    @Override
    public final int getPercentComplete() {
        if (isEngineReady()) {
            return wakeUpProcessor.getProgress();
        }
        return -1;
    }

    @Override
    public final int saveRecognizerInputAudio(boolean shouldSaveAudio) {
        if (isEngineReady()) {
            wakeUpProcessor.setSaveAudio(shouldSaveAudio);
            return 0;
        }
        return -1;
    }

    @Override
    public final int saveRecognizerResult(boolean shouldSaveResult) {
        if (isEngineReady()) {
            wakeUpProcessor.setSaveHypothesis(shouldSaveResult);
            return 0;
        }
        return -1;
    }

    @Override
    public final int setRecognizerResultFileName(String name) {
        if (isEngineReady()) {
            wakeUpProcessor.setOutputFilePrefix(name);
            return 0;
        }
        return -1;
    }

    @Override
    public final String getRecognizerResultStorageLocation() {
        if (isEngineReady()) {
            return wakeUpProcessor.getOutputPath();
        }
        return "";
    }

    @Override
    public final int flushBuffer() {
        if (isEngineReady()) {
            wakeUpProcessor.requestReset();
            return 0;
        }
        return -1;
    }

    /**
     * Called by the processor; the event is passed to every subscribed SpearWakeUpListener.
     */
    @Override
    public final void onStartListening() {
        wakeUpListeners.notifyStartListening();
    }

    @Override
    public final void onStopListening() {
        wakeUpListeners.notifyStopListening();
    }

    /**
     * Called by the decoder when the wake word or phrase is detected; the result is handed on
     * unchanged.
     */
    @Override
    public final void onWakeUpResult(SpearWakeUpResult result) {
        wakeUpListeners.notifyCommitResult(result);
    }


    @Override
    public final void onDestroy() {
        // A running recognition and the mic are stopped first. Dropping the processor makes every
        // call report not-ready (-1, "" or UNINITIALIZED) until an init method runs again. That
        // method builds a new processor around the existing decoder.
        forceStopListening();
        wakeUpProcessor = null;
        // Subscribers are dropped and must subscribe again after a new init; the shared mic-state
        // registry is left untouched.
        wakeUpListeners.clear();
    }
}
