/*
 * Exposes one speech recognizer that runs on either an FST grammar or a grammar compiled from a
 * CommandList. setFstGrammar or setCommandListGrammar must be called first: through applyGrammar
 * they create the ContinuousRecognizer and then the SpeechProcessor worker that wraps it, and
 * until that worker exists every control method returns -1. The change methods instead push a
 * grammar into the existing worker, reusing grammars kept in a path-keyed cache or on the
 * CommandList itself. The instance registers itself as listener on both recognizer and worker and
 * relays their callbacks to the recognition and VAD dispatchers, mapping committed transcriptions
 * through the active command list.
 */
package com.elvivex.spearnative.spear.api;

import com.elvivex.spearnative.SpearLibrary;
import com.elvivex.spearnative.TamTranscriptionPair;
import com.elvivex.spearnative.TamVadPair;
import com.elvivex.spearnative.audio.AudioTask;
import com.elvivex.spearnative.audio.micstate.ListenerRegistry;
import com.elvivex.spearnative.helper.StringHelper;
import com.elvivex.spearnative.recognizer.ContinuousRecognizer;
import com.elvivex.spearnative.recognizer.Grammar;
import com.elvivex.spearnative.recognizer.ProcessMode;
import com.elvivex.spearnative.recognizer.RecognizerListener;
import com.elvivex.spearnative.recognizer.SpeechProcessListener;
import com.elvivex.spearnative.recognizer.SpeechProcessor;
import com.elvivex.spearnative.recognizer.util.Mode;
import com.elvivex.spearnative.recognizer.util.SampleRate;
import com.elvivex.spearnative.spear.dispatch.RecognitionListenerDispatcher;
import com.elvivex.spearnative.spear.dispatch.RecognitionListenerRegistry;
import com.elvivex.spearnative.spear.dispatch.VadDispatcher;
import com.elvivex.spearnative.spear.dispatch.VadRegistry;
import com.elvivex.spearnative.speechType.commands.api.CommandList;
import com.elvivex.spearnative.speechType.model.SpearPerformanceData;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

public class SpearRecognizerImpl implements SpeechProcessListener, RecognizerListener, SpeechRecognizer {
    private static final Logger LOGGER = Logger.getLogger(SpearRecognizerImpl.class.getSimpleName());

    /**
     * Relative folder with a trailing separator, appended to the library data directory for FSTs
     * that are not loaded externally, e.g. "models/" where the separator is a slash.
     */
    private static final String MODELS_DIR = "models" + File.separator;

    /**
     * Started only for microphone input in startListening, and stopped by both stop methods once
     * the worker has stopped.
     */
    private AudioTask audioTask;
    private ContinuousRecognizer recognizer;
    /**
     * Its nullness is the initialization test used by isInitialized, so clearing it makes every
     * control method return -1.
     */
    private SpeechProcessor recognizerWorker;
    private RecognitionListenerRegistry recognitionListeners;
    private VadRegistry vadListeners;
    /**
     * Passed to audioTask.start when listening from the microphone.
     */
    private ListenerRegistry audioSource;
    /**
     * FST grammars keyed by the path string createFstGrammar loaded them from, so changeFstGrammar
     * can skip a reload.
     */
    private HashMap<String, Grammar> grammarCache = new HashMap<String, Grammar>();
    /**
     * Non-null only while a command-list grammar is active; onCommitResult maps committed
     * hypotheses through it when set.
     */
    private CommandList commandList;
    private String fstNamePath;
    private boolean shouldLoadFstExternally;
    private boolean isGrammarOnTheFlyUsed = false;
    /**
     * Set by onError and never reset here, so getSpeechRecognizerState reports TERMINATED from
     * then on.
     */
    private boolean terminated = false;
    /**
     * Last grammar given to applyGrammar; createNewRecognizerPointer rebuilds the recognizer from
     * it.
     */
    private Grammar grammar;

    /**
     * Package-private; no recognizer or worker exists until a grammar is set.
     */
    SpearRecognizerImpl(AudioTask audioTask, ListenerRegistry audioSource) {
        this.audioTask = audioTask;
        this.audioSource = audioSource;
        recognitionListeners = new RecognitionListenerDispatcher();
        vadListeners = new VadDispatcher();
    }

    @Override
    public CommandList getCommandList() {
        return commandList;
    }

    @Override
    public String getFstNamePath() {
        return fstNamePath;
    }

    @Override
    public boolean getShouldLoadFstExternally() {
        return shouldLoadFstExternally;
    }

    @Override
    public boolean getIsGrammarOnTheFlyUsed() {
        return isGrammarOnTheFlyUsed;
    }

    /**
     * Both references are cleared before applyGrammar because it only builds each one when null;
     * if no grammar was ever set, the null grammar field is passed on as is.
     */
    @Override
    public void createNewRecognizerPointer() {
        recognizer = null;
        recognizerWorker = null;
        applyGrammar(grammar);
    }

    /**
     * Listeners are keyed by the caller's id, which the matching unsubscribe method uses to remove
     * them.
     */
    @Override
    public void subscribeRecognitionListener(int uniqueId, RecognitionListener recognitionListener) {
        recognitionListeners.addListener(uniqueId, recognitionListener);
    }

    @Override
    public void unsubscribeRecognitionListener(int uniqueId) {
        recognitionListeners.removeListener(uniqueId);
    }

    @Override
    public void subscribeVadListener(int uniqueId, VadListener vadListener) {
        vadListeners.addListener(uniqueId, vadListener);
    }

    @Override
    public void unsubscribeVadListener(int uniqueId) {
        vadListeners.removeListener(uniqueId);
    }

    /**
     * The fields are assigned before the load, so a failing load still leaves the new path and
     * flags in place; every failure, the empty-path check included, is rewrapped in a new
     * UnInitializeException.
     */
    @Override
    public void setFstGrammar(String fstNamePath, boolean shouldLoadFstExternally) throws UnInitializeException {
        try {
            if(StringHelper.isEmpty(fstNamePath)) {
                throw new UnInitializeException("Failed to load FST grammar! Please provide valid grammar FST.");
            }
            this.fstNamePath = fstNamePath;
            this.shouldLoadFstExternally = shouldLoadFstExternally;
            isGrammarOnTheFlyUsed = false;
            // As in changeFstGrammar, FST results are no longer mapped through a command list.
            commandList = null;
            applyGrammar(createFstGrammar(fstNamePath, shouldLoadFstExternally));
        } catch (Exception e) {
            throw new UnInitializeException("Failed to load FST grammar!", e);
        }
    }

    /**
     * The recognizer must exist before the worker, since the worker wraps it. When both already
     * exist only the field changes, so a live worker keeps its grammar; the change methods are the
     * ones that call setGrammar on it.
     */
    private void applyGrammar(Grammar grammar) {
        this.grammar = grammar;
        if (recognizer == null) {
            recognizer = new ContinuousRecognizer(grammar);
            recognizer.setPrimaryListener(this);
        }

        if (recognizerWorker == null) {
            recognizerWorker = new SpeechProcessor(recognizer, this.audioTask);
            recognizerWorker.setListener(this);
        }
    }

    /**
     * Loads in TRANS mode at a fixed 16000 Hz. For bundled models a name such as "cmd.fst" becomes
     * the data directory + separator + "models" + separator + "cmd.fst", and that resolved path is
     * the cache key.
     */
    private Grammar createFstGrammar(String fstNamePath, boolean shouldLoadFstExternally) {
        Grammar grammar;
        if(shouldLoadFstExternally) {
//          Load grammar from the given path
            grammar = Grammar.loadGrammar(fstNamePath, Mode.TRANS, SampleRate._16000);
        } else {
//          Load grammar from the models directory
            fstNamePath = SpearLibrary.getDataDir() + File.separator + MODELS_DIR + fstNamePath;
            grammar = Grammar.loadGrammar(fstNamePath, Mode.TRANS, SampleRate._16000);
        }
        grammarCache.put(fstNamePath, grammar);
        return grammar;
    }

    /**
     * Needs a worker from an earlier set call; with none, the setGrammar call fails and the error
     * surfaces wrapped in UnInitializeException. The cache is looked up with the string exactly as
     * passed.
     */
    @Override
    public void changeFstGrammar(String fstNamePath, boolean shouldLoadFstExternally) throws UnInitializeException {
        try {
            if(StringHelper.isEmpty(fstNamePath)) {
                throw new UnInitializeException("Failed to change FST grammar! Please provide valid grammar FST.");
            }
            Grammar grammar = grammarCache.get(fstNamePath);
            if (grammar == null) {
                grammar = createFstGrammar(fstNamePath, shouldLoadFstExternally);
            }
            recognizerWorker.setGrammar(grammar);
            isGrammarOnTheFlyUsed = false;
            commandList = null;
        } catch (Exception e) {
            throw new UnInitializeException("Failed to change FST grammar! Please provide valid grammar FST.", e);
        }
    }

    @Override
    public void setCommandListGrammar(CommandList commandList) throws UnInitializeException {
        try {
            if(commandList == null) {
                throw new UnInitializeException("Failed to load CommandList! Please provide valid CommandList.");
            }
            this.commandList = commandList;
            isGrammarOnTheFlyUsed = true;
            applyGrammar(createCommandListGrammar(commandList));
        } catch (Exception e) {
            throw new UnInitializeException("Failed to load CommandList!", e);
        }
    }

    /**
     * Unlike FST grammars, this compiles at the audio task's sample rate. The grammar is stored on
     * the CommandList so changeCommandListGrammar can reuse it without recompiling.
     */
    private Grammar createCommandListGrammar(CommandList commandList) throws UnInitializeException {
        Grammar grammar = Grammar.compileGrammar(commandList.buildRegex(), audioTask.getSampleRate());
        commandList.setGrammar(grammar);
        return grammar;
    }

    /**
     * Replaces the active list before the grammar is built, then swaps the grammar on the running
     * worker.
     */
    @Override
    public void changeCommandListGrammar(CommandList commandList) throws UnInitializeException {
        try {
            if(commandList == null) {
                throw new UnInitializeException("Failed to change CommandList! Please provide valid CommandList or call setCommandListGrammar before calling this method");
            }
            this.commandList = commandList;
            Grammar grammar = commandList.getGrammar();
            if (grammar == null) {
                grammar = createCommandListGrammar(commandList);
            }
            recognizerWorker.setGrammar(grammar);
            isGrammarOnTheFlyUsed = true;
        } catch (Exception e) {
            throw new UnInitializeException("Failed to change CommandList!", e);
        }
    }

    /**
     * Works without initialization, reading cached lines for the list's regex at 16000 Hz.
     */
    @Override
    public String[] getPronunciation(CommandList commandList) throws UnInitializeException {
        if(commandList != null) {
            return Grammar.readCachedLines(commandList.buildRegex(), SampleRate._16000);
        }
        throw new UnInitializeException("Please provide valid CommandList or call setCommandListGrammar before calling this method");
    }

    /**
     * Returns -1 when uninitialized or when the worker is already running. Audio capture is
     * started before the worker only for microphone input; otherwise audio comes in through
     * transcribeAudioData.
     */
    @Override
    public int startListening(boolean isMicrophoneInput) {
        if(!isInitialized()) {
            return -1;
        }
        if(isBusy()) {
            return -1;
        }
        if(isMicrophoneInput) {
            this.audioTask.start(this.audioSource);
        }
        recognizerWorker.start();
        return 0;
    }

    /**
     * Returns -1 unless the worker reports listening; the worker is stopped before the audio task.
     */
    @Override
    public int stopListening() {
        if(!isInitialized()) {
            return -1;
        }
        if(isSpearListening()) {
            recognizerWorker.stop();
            this.audioTask.stop();
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Same checks and order as stopListening, but stops the worker through stopProcessing with
     * both flags true.
     */
    @Override
    public int forceStopListening() {
        if(!isInitialized()) {
            return -1;
        }
        if(isSpearListening()) {
            recognizerWorker.stopProcessing(true, true);
            this.audioTask.stop();
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public int transcribeAudioFile(File file) {
        if(!isInitialized()) {
            return -1;
        }
        if(isBusy()) {
            return -1;
        }
        recognizerWorker.transcribeFile(file);
        return 0;
    }

    /**
     * Unlike the other entry points there is no busy check, so audio can be fed while the worker
     * runs.
     */
    @Override
    public int transcribeAudioData(byte[] audioData) {
        if(!isInitialized()) {
            return -1;
        }
        recognizerWorker.feedAudio(audioData);
        return 0;
    }

    private boolean isInitialized() {
        if(recognizerWorker != null) {
            return true;
        }
        return false;
    }

    /**
     * Running and listening are separate worker states: start and file transcription refuse while
     * running, and the stop methods need listening.
     */
    private boolean isBusy() {
        if(isInitialized() && recognizerWorker.isRunning()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSpearListening() {
        if(isInitialized() && recognizerWorker.isListening()) {
            return true;
        }
        return false;
    }

    /**
     * TERMINATED is checked first, so it wins even after onDestroy has cleared the worker.
     */
    @Override
    public ProcessMode getSpeechRecognizerState() {
        if(terminated) {
            return ProcessMode.TERMINATED;
        } else if(!isInitialized()) {
            return ProcessMode.UNINITIALIZED;
        }
        return recognizerWorker.getProcessMode();
    }

    /**
     * When uninitialized, a new object is returned with none of its setters called.
     */
    @Override
    public SpearPerformanceData getSpearPerformanceData() {
        SpearPerformanceData spearPerformanceData = new SpearPerformanceData();
        if(isInitialized()) {
            spearPerformanceData.setRealTimeRatio(recognizerWorker.getRealtimeFactor());
            spearPerformanceData.setAudioBufferedSeconds(recognizerWorker.getAudioSeconds());
            spearPerformanceData.setBufferedBlockSize(recognizerWorker.getQueueSize());
        }
        return spearPerformanceData;
    }

    @Override
    public int saveRecognizerInputAudio(boolean shouldSave) {
        if(isInitialized()) {
            recognizerWorker.setSaveAudio(shouldSave);
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public int saveRecognizerResult(boolean shouldSave) {
        if(isInitialized()) {
            recognizerWorker.setSaveHypothesis(shouldSave);
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public int setRecognizerResultFileName(String outputFileName) {
        if(isInitialized()) {
            recognizerWorker.setOutputFilePrefix(outputFileName);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Returns "" when uninitialized and also when requireOutputPath throws NullPointerException.
     */
    @Override
    public String getRecognizerResultStorageLocation() {
        if(isInitialized()) {
            try {
                return recognizerWorker.requireOutputPath();
            } catch (NullPointerException ignore) {
            }
        } else {
            return "";
        }
        return "";
    }

    @Override
    public int getPercentComplete() {
        if(isInitialized()) {
            return recognizerWorker.getProgress();
        }
        return -1;
    }

    /**
     * Returns 0 as soon as the reset is requested; the reset itself is left to the worker.
     */
    @Override
    public int flushBuffer() {
        if(isInitialized()) {
            recognizerWorker.requestReset();
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * The mapped array keeps the length, order and cost of each entry and replaces only the
     * transcription with the list's mapped command.
     */
    @Override
    public final void onCommitResult(TamTranscriptionPair[] hypothesis) {
        if(commandList != null) {
            TamTranscriptionPair[] mappedResults = new TamTranscriptionPair[hypothesis.length];
            for(int i = 0; i < hypothesis.length; i++) {
                mappedResults[i] = TamTranscriptionPair.of(commandList.getMappedCommand(hypothesis[i].transcription), hypothesis[i].cost);
            }
            recognitionListeners.notifyCommitResult(mappedResults);
        } else {
            recognitionListeners.notifyCommitResult(hypothesis);
        }
    }

    /**
     * Intermediate results are forwarded unmapped, even when a command list is active.
     */
    @Override
    public final void onIntermediateResult(TamTranscriptionPair[] hypothesis) {
        recognitionListeners.notifyIntermediateResult(hypothesis);
    }

    @Override
    public final void onVadResult(TamVadPair hypothesis) {
        vadListeners.notifyVadResult(hypothesis);
    }

    /**
     * Marks the instance terminated before the listeners hear of the error.
     */
    @Override
    public final void onError(Throwable e) {
        terminated = true;
        recognitionListeners.notifyRecognitionError(e);
    }

    @Override
    public void onStartListening() {
        recognitionListeners.notifyStartListening();
    }

    @Override
    public void onStopListening() {
        recognitionListeners.notifyStopListening();
    }

    /**
     * forceStopListening has to run first, while the worker is still set, or it would return -1
     * without stopping anything. The recognizer field is kept, so createNewRecognizerPointer or a
     * set call is what builds a new worker.
     */
    @Override
    public void onDestroy() {
        forceStopListening();
        recognizerWorker = null;
        recognitionListeners.clear();
        vadListeners.clear();
    }


}
