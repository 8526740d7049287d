/*
 * Runs recognition in commands mode. initialize compiles the CommandList grammar on a background
 * thread, wraps it in a ContinuousRecognizer session and a SpeechProcessor engine fed by the
 * AudioTask, then reports through the CommandsModeHandler. Most public controls act on the engine
 * and the audio task only after isInitialized() turns true. As engine and session listener, it
 * forwards results to the handler, mapping committed text through the current CommandList.
 */
package com.elvivex.spearnative.speechType.commands.api;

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
import com.elvivex.spearnative.spear.api.SpearSdkApi;
import com.elvivex.spearnative.spear.api.UnInitializeException;
import com.elvivex.spearnative.speechType.commands.mode.CommandsModeHandler;
import com.elvivex.spearnative.speechType.model.SpearPerformanceData;
import com.elvivex.spearnative.speechType.transcriptions.api.TranscriptionApi;

import java.io.File;
import java.util.logging.Logger;

/**
 * {@link CommandsApi} implementation for Commands type.
 */
@Deprecated
public final class CommandsSpeechType implements SpeechProcessListener, RecognizerListener, CommandsApi {

    private static final Logger logger = Logger.getLogger(CommandsApi.class.getSimpleName());
    /**
     * Non-null while initialization runs. It also marks which initialization is current: a thread
     * that no longer matches it abandons its result.
     */
    private volatile Thread initThread = null;
    /**
     * Null until initialization succeeds and again after onDestroy; every use is guarded by
     * isInitialized().
     */
    private volatile SpeechProcessor engine;
    private volatile boolean initialized;
    private AudioTask audioTask;
    private ListenerRegistry audioSource;
    private ContinuousRecognizer session;
    private boolean shouldSaveAudio;
    private CommandsModeHandler modeHandler;
    /**
     * Used to map committed results; set by a successful initialization and replaced by
     * changeGrammar.
     */
    private CommandList commandList;

    /**
     * Handler, audio task and save flag are stored at once, even when an initialization is already
     * pending. In that case no new thread starts and the new commandList is not used, but the
     * pending thread picks up the newest audioTask when it builds the engine.
     */
    public final void initialize(
            AudioTask audioTask,
            final CommandList commandList,
            int id,
            CommandsModeListener commandsModeListener,
            boolean saveRawAudio,
            final CommandsModeHandler commandsModeHandler,
            ListenerRegistry listenerRegistry) {
        this.audioTask = audioTask;
        shouldSaveAudio = saveRawAudio;
        modeHandler = commandsModeHandler;
        audioSource = listenerRegistry;
        if (commandsModeHandler != null) {
            commandsModeHandler.addListener(id, commandsModeListener);
        }
        if (initThread == null) {
            initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    UnInitializeException spearInitException = null;
                    try {
                        if (commandList != null) {
                            CommandsSpeechType.this.commandList = commandList;
                            Grammar grammar = buildGrammar(commandList);
                            session = new ContinuousRecognizer(grammar, null);
                            session.setPrimaryListener(CommandsSpeechType.this);
                        } else {
                            spearInitException = new UnInitializeException("Failed to initialize CommandsApi! Please provide valid CommandList.");
                        }
                    } catch (UnInitializeException e) {
                        spearInitException = new UnInitializeException("Failed to initialize CommandsApi! Please provide valid CommandList.", e);
                    }

                    // A load that onDestroy has dropped finishes nothing. Otherwise the field is
                    // cleared before listeners are notified, so isInitializing() is already false
                    // inside their callbacks.
                    if (initThread != Thread.currentThread()) {
                        return;
                    }
                    initThread = null;
                    // Without a mode handler neither branch runs: no engine is built and
                    // initialized keeps its earlier value.
                    if (modeHandler != null) {
                        if (spearInitException != null) {
                            initialized = false;
                            modeHandler.onError(spearInitException);
                        } else {
                            // An engine from an earlier initialization is stopped before it is
                            // replaced.
                            forceStopListening();
                            engine = new SpeechProcessor(session, CommandsSpeechType.this.audioTask);
                            engine.setListener(CommandsSpeechType.this);
                            initialized = true;
                            // These run after initialized is set because both setters do nothing
                            // until isInitialized() is true. The hypothesis flag follows the
                            // raw-audio flag.
                            shouldSaveRawAudioOutput(shouldSaveAudio);
                            shouldSaveHypothesis(shouldSaveAudio);
                            modeHandler.notifyInitComplete();
                        }
                    }
                }
            });
            initThread.start();
        }
    }

    /**
     * Method used to build grammar.
     *
     * @param commandList CommandList instance
     * @throws UnInitializeException grammar param are not defined correctly
     */
    @Override
    public final void setGrammar(CommandList commandList) throws UnInitializeException {
        // Compiles and stores the grammar on commandList only; the running engine does not change
        // until changeGrammar is called with the same list.
        buildGrammar(commandList);
    }

    private Grammar buildGrammar(CommandList commandList) throws UnInitializeException {
        // The sample rate comes from audioTask, so initialize must have supplied it before this
        // runs.
        Grammar grammar = Grammar.compileGrammar(commandList.buildRegex(), audioTask.getSampleRate());
        commandList.setGrammar(grammar);
        return grammar;
    }

    /**
     * Method used to change the grammar file for a running speech recognizer.
     *
     * @param commandList CommandList instance
     */
    @Override
    public final void changeGrammar(CommandList commandList) {
        // The engine receives commandList.getGrammar(), which is set only after setGrammar or
        // initialization compiled that list. Before initialization completes, the call is ignored.
        if (commandList != null) {
            if (isInitialized()) {
                this.commandList = commandList;
                engine.setGrammar(commandList.getGrammar());
            }
        }
    }

    @Override
    public final void shouldSaveRawAudioOutput(boolean shouldSaveRawAudioOutput) {
        if (isInitialized())
            engine.setSaveAudio(shouldSaveRawAudioOutput);
    }

    @Override
    public final void shouldSaveHypothesis(boolean shouldSaveHypothesis) {
        if (isInitialized())
            engine.setSaveHypothesis(shouldSaveHypothesis);
    }


    @Override
    public final void setAudioOutputFileName(String fileName) {
        if (isInitialized())
            engine.setOutputFilePrefix(fileName);
    }

    @Override
    public final boolean isInitializing() {
        return !(initThread == null);
    }

    @Override
    public final boolean isInitialized() {
        return initialized;
    }

    @Override
    public final boolean isSpearRunning() {
        return isInitialized() && engine.isRunning();
    }

    @Override
    public final boolean isSpearListening() {
        return isInitialized() && engine.isListening();
    }

    @Override
    public final void startListening() {
        startListening(true);
    }

    @Override
    public final void startListening(boolean shouldOpenMic) {

        // The transcription type is force-stopped first, so that it and commands mode do not
        // decode at the same time. If fetching it throws UnInitializeException, starting goes
        // ahead anyway.
        try {
            //Stop action for Transcriptions type
            TranscriptionApi transcriptionApi = SpearSdkApi.getInstance().getTranscriptionApi();
            transcriptionApi.forceStopListening();
        } catch (UnInitializeException e) {
            //exception is deliberately ignored
        }

        //start decode the data being fed by audio thread, and open the microphone with it
        if (isInitialized() && !isSpearRunning()) {
            if (shouldOpenMic)
                audioTask.start(audioSource);
            engine.start();
        }
    }

    @Override
    public final void stopListening() {
        // Both stop paths act only while listening, then stop the audio task after the engine.
        if (isInitialized() && isSpearListening()) {
            engine.stop();
            audioTask.stop();
        }
    }

    @Override
    public final void forceStopListening() {
        if (isInitialized() && isSpearListening()) {
            engine.stopProcessing(true, true);
            audioTask.stop();
        }
    }

    @Override
    public final void transcribeAudioFile(File audioFile) {
        // A file is decoded only when the engine is idle; raw data is fed whenever initialized.
        if (isInitialized() && !isSpearRunning()) {
            engine.transcribeFile(audioFile);
        }
    }

    @Override
    public final void transcribeAudioData(byte[] data) {
        if (isInitialized()) {
            engine.feedAudio(data);
        }
    }

    @Override
    public final ProcessMode getCurrentSpearState() {
        if (isInitialized()) {
            return engine.getProcessMode();
        } else {
            return ProcessMode.UNINITIALIZED;
        }
    }

    @Override
    public final SpearPerformanceData getSpearPerformanceData() {
        // Before initialization this returns a newly constructed object with none of the three
        // values set.
        SpearPerformanceData spearPerformanceData = new SpearPerformanceData();

        if (isInitialized()) {
            spearPerformanceData.setRealTimeRatio(engine.getRealtimeFactor());
            spearPerformanceData.setAudioBufferedSeconds(engine.getAudioSeconds());
            spearPerformanceData.setBufferedBlockSize(engine.getQueueSize());
        }
        return spearPerformanceData;
    }

    @Override
    public final String getAudioFileLocation() {
        String audioFileLocation = "";
        if (isInitialized()) {
            try {
                // A NullPointerException from the engine leaves the location as an empty string.
                audioFileLocation = engine.requireOutputPath();
            } catch (NullPointerException e) {
                //no output path available, keep it empty
            }
        }
        return audioFileLocation;
    }

    @Override
    public final void onDestroy() {
        // A listening engine and its microphone are stopped first. After this every
        // isInitialized() guard fails, so later calls do nothing. The listeners are dropped too.
        forceStopListening();
        initThread = null;
        engine = null;
        initialized = false;
        if (modeHandler != null) {
            modeHandler.clearListeners();
        }
    }

    @Override
    public final void flushCommands() {
        if (isInitialized()) {
            engine.requestReset();
        }
    }

    @Override
    public final void onVadResult(TamVadPair vadPair) {

    }

    @Override
    public final void onIntermediateResult(TamTranscriptionPair[] transcriptionData) {
        // Only the first transcription pair is used, and empty text produces no notification.
        if (!StringHelper.isEmpty(transcriptionData[0].transcription)) {
            modeHandler.notifyIntermediateResult(transcriptionData[0].transcription);
        }
    }

    @Override
    public final void onCommitResult(TamTranscriptionPair[] transcriptionData) {
        if (!StringHelper.isEmpty(transcriptionData[0].transcription)) {
            String commandOutput = transcriptionData[0].transcription;
            if (commandList != null) {
                commandOutput = commandList.getMappedCommand(transcriptionData[0].transcription);
            }
            modeHandler.notifyCommitResult(commandOutput);
        }
    }

    @Override
    public final void onError(Throwable e) {

    }

    @Override
    public final void onStartListening() {
        modeHandler.notifyStartListening();
    }

    @Override
    public final void onStopListening() {
        modeHandler.notifyStopListening();
    }
}
