/*
 * Runs a grammar-based transcription session. initialize stores the audio source, hub and mic
 * registry, registers the caller's listener, then loads the grammar on a background thread and
 * builds a ContinuousRecognizer. When that thread ends, finishInitialization wraps the recognizer
 * and audio task in a SpeechProcessor and reports success or failure through the hub. Most public
 * methods do nothing or return a default until initialized is true, so callers must initialize,
 * wait for the init-complete callback, then listen or transcribe. Recognizer and session callbacks
 * arrive here and are passed to the hub as strings; onDestroy stops the session and drops any load
 * in progress.
 */
package com.elvivex.spearnative.speechType.transcriptions.api;

import com.elvivex.spearnative.SpearLibrary;
import com.elvivex.spearnative.TamTranscriptionPair;
import com.elvivex.spearnative.TamVadPair;
import com.elvivex.spearnative.audio.AudioTask;
import com.elvivex.spearnative.audio.micstate.ListenerRegistry;
import com.elvivex.spearnative.data.model.VadParams;
import com.elvivex.spearnative.helper.StringHelper;
import com.elvivex.spearnative.recognizer.ContinuousRecognizer;
import com.elvivex.spearnative.recognizer.Grammar;
import com.elvivex.spearnative.recognizer.ProcessMode;
import com.elvivex.spearnative.recognizer.RecognizerListener;
import com.elvivex.spearnative.recognizer.SpeechProcessListener;
import com.elvivex.spearnative.recognizer.SpeechProcessor;
import com.elvivex.spearnative.recognizer.util.Mode;
import com.elvivex.spearnative.recognizer.util.SampleRate;
import com.elvivex.spearnative.spear.api.UnInitializeException;
import com.elvivex.spearnative.speechType.model.SpearPerformanceData;
import com.elvivex.spearnative.speechType.transcriptions.listeners.TranscriptionListenerHub;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Implementation for Transcription Mode API
 */
@Deprecated
public final class TranscriptionApiImpl

    implements SpeechProcessListener, RecognizerListener, TranscriptionApi {

    /**
     * Logger for this class
     */
    private static final Logger LOG = Logger.getLogger(TranscriptionApi.class.getSimpleName());

    /**
     * models dir path to read dictionary and lm
     */
    private static final String MODELS_DIR = "models" + File.separator;

    /**
     * Audio source that is started and stopped together with listening
     */
    private AudioTask audioTask;

    /**
     * Hub that notifies the registered transcription listeners
     */
    private TranscriptionListenerHub listenerHub;

    /**
     * Continuous recognizer built from the loaded grammar
     */
    private ContinuousRecognizer recognitionTask;

    /**
     * Main recognition and processing component
     */
    private SpeechProcessor speechSession;

    /**
     * Thread used to initialize the recognizer off the calling thread
     */
    private volatile Thread initThread = null;

    /**
     * Is transcription api loaded and is ready to listen
     */
    private volatile boolean initialized;

    /**
     * Passed to the audio task when the microphone is started
     */
    private ListenerRegistry audioInput;

    /**
     * Loaded grammars keyed by their path
     */
    private ConcurrentHashMap<String, Grammar> grammars = new ConcurrentHashMap<String, Grammar>();

    /**
     * Whether raw audio and hypothesis are saved once initialized
     */
    private boolean saveOutput;

    /**
     * Synchronized so two callers cannot both see initThread as null and start two loads. A call
     * made while a load runs still replaces the audio task, hub, registry and save flag that
     * finishInitialization reads, but its grammar path and VAD params are ignored.
     */
    public final synchronized void initialize(
        AudioTask audioTask, final String grammarPath, final boolean shouldLoadGrammarExternally,
        final VadParams vadParams, int listenerId, TranscriptionModeListener transcriptionListener,
        boolean saveOutput, TranscriptionListenerHub listenerHub, ListenerRegistry audioInput) {

        this.audioTask = audioTask;
        this.saveOutput = saveOutput;
        this.listenerHub = listenerHub;
        this.audioInput = audioInput;

        // With a null hub nothing is registered, and finishInitialization later returns before
        // building the session, so initialized stays false.
        if (listenerHub != null) {
            listenerHub.addListener(listenerId, transcriptionListener);
        }

        if (initThread == null) {

            initThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // An empty path is reported as an init error through the hub, because the
                        // failure happens on this background thread and cannot be thrown to the
                        // caller of initialize.
                        if (!StringHelper.isEmpty(grammarPath)) {

                            Grammar grammar = loadGrammar(grammarPath, shouldLoadGrammarExternally);

                            recognitionTask = new ContinuousRecognizer(grammar, vadParams);
                            // Registers this object as the recognizer's listener, so the
                            // recognizer's callbacks come back to this class.
                            recognitionTask.setPrimaryListener(TranscriptionApiImpl.this);
                            finishInitialization(null);
                        } else {
                            UnInitializeException throwable = new UnInitializeException(
                                "Failed to initialize TranscriptionApi! Please provide valid grammar fst.");

                            finishInitialization(throwable);
                        }
                    } catch (Exception e) { // catch top level runtime exceptions
                        UnInitializeException unInitializeException = new UnInitializeException(
                            "Failed to initialize TranscriptionApi!", e);

                        finishInitialization(unInitializeException);
                    }
                }
            });
            initThread.start();
        }
    }

    /**
     * Loads the grammar from an external path or from the models dir of the sandbox
     *
     * @param grammarNamePath the grammar file name with path
     * @param shouldLoadGrammarExternally Should load grammar from external source or sandbox
     *
     * @return the loaded grammar
     */
    private Grammar loadGrammar(String grammarNamePath, boolean shouldLoadGrammarExternally) {
        Grammar grammar;
        if (shouldLoadGrammarExternally) {
            grammar = Grammar.loadGrammar(grammarNamePath, Mode.TRANS, SampleRate._16000);
        } else {
            // A sandbox name is resolved under the data dir; for example "a.fst" becomes dataDir +
            // separator + "models" + separator + "a.fst".
            grammarNamePath = SpearLibrary.getDataDir() + File.separator + MODELS_DIR + grammarNamePath;
            grammar = Grammar.loadGrammar(grammarNamePath, Mode.TRANS, SampleRate._16000);
        }
        // The cache key is the resolved path, and loading the same key again replaces the stored
        // grammar.
        grammars.put(grammarNamePath, grammar);
        return grammar;
    }

    /**
     * finish the initialization process
     *
     * @param exception if an error occurred the exception will be non null
     */
    private void finishInitialization(Throwable exception) {
        // A load that onDestroy has dropped finishes nothing.
        if (initThread != Thread.currentThread()) {
            return;
        }
        // finalize the initialization
        initThread = null;
        if (listenerHub == null) {
            return;
        }
        // On failure initialized is set false, so every guarded method keeps returning its
        // default.
        if (exception != null) {
            initialized = false;
            listenerHub.notifyInitError(exception);
        } else {

            // Reached only on success; recognitionTask was assigned by the init thread just before
            // this call.
            speechSession = new SpeechProcessor(recognitionTask, audioTask);
            speechSession.setListener(this);
            // initialized must be true before the two save calls, since both do nothing until
            // then; this is how the saveOutput flag given to initialize reaches the new session.
            initialized = true;
            shouldSaveRawAudioOutput(saveOutput);
            shouldSaveHypothesis(saveOutput);

            // Listeners are told last, after the session exists, so they can call startListening
            // from this callback.
            listenerHub.notifyInitComplete();
        }
    }

    @Override
    public final void setGrammar(String grammarFileNamePath, boolean shouldLoadGrammarExternally) throws UnInitializeException {
        // Only loads and caches the grammar; the running session keeps its current grammar. This
        // works before initialization too, and a later changeGrammar with the same key reuses the
        // cached grammar.
        if (!StringHelper.isEmpty(grammarFileNamePath)) {

            loadGrammar(grammarFileNamePath, shouldLoadGrammarExternally);
        } else {
            throw new UnInitializeException("Please provide valid grammar fst.");
        }
    }

    @Override
    public final void changeGrammar(String grammarFileNamePath, boolean shouldLoadGrammarExternally) throws UnInitializeException {
        // The empty check comes first, so an empty path gets the grammar message even before
        // initialization.
        if (!StringHelper.isEmpty(grammarFileNamePath)) {
            if (!isInitialized()) {
                throw new UnInitializeException("SpearSdkApi.initializeTranscription() must be called before calling this method!");
            }
            // A cached grammar is reused; otherwise it is loaded now, on the calling thread,
            // cached, and then applied.
            Grammar grammar = grammars.get(grammarFileNamePath);

            if (grammar == null) {
                grammar = loadGrammar(grammarFileNamePath, shouldLoadGrammarExternally);
            }
            speechSession.setGrammar(grammar);
        } else {
            throw new UnInitializeException("Please provide valid grammar fst.");
        }
    }

    @Override
    public final void shouldSaveRawAudioOutput(boolean saveOutput) {
        // Before initialization the flag is dropped; the saveOutput passed to initialize is
        // applied once the session exists.
        if (isInitialized()) {
            speechSession.setSaveAudio(saveOutput);
        }
    }

    @Override
    public final void shouldSaveHypothesis(boolean writeHypothesis) {
        // Dropped before initialization, like the audio flag above.
        if (isInitialized()) {
            speechSession.setSaveHypothesis(writeHypothesis);
        }
    }

    @Override
    public final void setAudioOutputFileName(String audioOutputFileName) {
        // Dropped before initialization; there is no session to hold the prefix yet.
        if (isInitialized()) {
            speechSession.setOutputFilePrefix(audioOutputFileName);
        }
    }

    @Override
    public final boolean isInitializing() {
        // True from the start of a load until finishInitialization or onDestroy clears the thread.
        return initThread != null;
    }

    @Override
    public final boolean isInitialized() {
        return initialized;
    }

    @Override
    public final boolean isSpearRunning() {
        // The initialized check short-circuits, so speechSession, which is null before
        // initialization and after onDestroy, is not read.
        return isInitialized() && speechSession.isRunning();
    }

    @Override
    public final boolean isSpearListening() {
        return isInitialized() && speechSession.isListening();
    }

    @Override
    public final void startListening() {
        // The no-argument form always attaches the microphone.
        startListening(true);
    }

    @Override
    public final void startListening(boolean attachMic) {
        // The microphone is attached only together with the session, which starts only once, and
        // only after initialization.
        if (isInitialized() && !isSpearRunning()) {
            // With attachMic false only the session starts; the audio task stays as it is.
            if (attachMic) {
                audioTask.start(audioInput);
            }
            speechSession.start();
        }
    }

    @Override
    public final void stopListening() {
        // The audio task is stopped only when the session was listening.
        if (isInitialized() && isSpearListening()) {
            // The session is stopped before its audio source.
            speechSession.stop();
            audioTask.stop();
        }
    }

    @Override
    public final void forceStopListening() {
        if ( isInitialized() && isSpearListening() ) {
            // Same guard and order as stopListening, but the session is ended through
            // stopProcessing instead of stop.
            speechSession.stopProcessing(true, true) ;
            audioTask.stop() ;
        }
    }

    @Override
    public final void transcribeAudioFile(File audioFile) {
        // A file is transcribed only while the session is not running.
        if (isInitialized() && !isSpearRunning()) {
            speechSession.transcribeFile(audioFile);
        }
    }

    @Override
    public final void transcribeAudioData(byte[] audioData) {
        // Unlike file transcription, raw data is fed whenever initialized, even while the session
        // runs.
        if (isInitialized()) {
            speechSession.feedAudio(audioData);
        }
    }

    @Override
    public final ProcessMode getCurrentSpearState() {
        // UNINITIALIZED is returned until initialization has succeeded.
        ProcessMode processMode = ProcessMode.UNINITIALIZED;
        if (isInitialized()) {
            processMode = speechSession.getProcessMode();
        }
        return processMode;
    }

    @Override
    public final SpearPerformanceData getSpearPerformanceData() {
        // A new object on each call; before initialization all three values stay 0.
        SpearPerformanceData performanceData = new SpearPerformanceData();
        if (isInitialized()) {

            performanceData.setRealTimeRatio(speechSession.getRealtimeFactor());
            performanceData.setAudioBufferedSeconds(speechSession.getAudioSeconds());
            performanceData.setBufferedBlockSize(speechSession.getQueueSize());
        }
        return performanceData;
    }

    @Override
    public final String getAudioFileLocation() {
        String audioLocation = "";
        if (isInitialized()) {

            // An empty string is returned before initialization, or when requireOutputPath throws
            // NullPointerException.
            try {
                audioLocation = speechSession.requireOutputPath();
            } catch (NullPointerException nullPointerException) {}

        }
        return audioLocation;
    }

    @Override
    public final void onDestroy() {

        // A listening session and its microphone are stopped first. A load still in progress is
        // dropped, so it does not rebuild the session later.
        forceStopListening();
        // forceStopListening has to run before speechSession is nulled, since it calls into the
        // session. Cached grammars stay in the map.
        initThread = null;
        speechSession = null;
        initialized = false;
        if (listenerHub != null) {
            listenerHub.clearListeners();
        }
    }

    @Override
    public final int getPercentComplete() {
        // 0 until initialized.
        int percentComplete = 0;
        if (isInitialized()) {
            percentComplete = speechSession.getProgress();
        }
        return percentComplete;
    }

    @Override
    public final void onCommitResult(TamTranscriptionPair[] results) {
        // Expects at least one result; only the first transcription is forwarded, and only when it
        // is non-empty.
        if(!StringHelper.isEmpty(results[0].transcription)) {
            listenerHub.notifyCommitResult(results[0].transcription);
        }
    }

    @Override
    public final void onIntermediateResult(TamTranscriptionPair[] results) {
        // Same rule as onCommitResult: first entry only, skipped when empty.
        if(!StringHelper.isEmpty(results[0].transcription)) {
            listenerHub.notifyIntermediateResult(results[0].transcription);
        }
    }

    @Override
    public final void onVadResult(TamVadPair result) {
        // Empty VAD flags are not forwarded.
        if(!StringHelper.isEmpty(result.flag)) {
            listenerHub.notifyVadResult(result.flag);
        }
    }

    @Override
    public final void onError(Throwable t) {
        // errors are not forwarded to the listeners
    }

    @Override
    public final void onStartListening() {
        // The hub calls onStartListening on each registered listener.
        listenerHub.notifyListeningStarted();
    }

    @Override
    public final void onStopListening() {
        // The hub calls onStopListening on each registered listener.
        listenerHub.notifyListeningStopped();
    }
}
