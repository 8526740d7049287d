package com.elvivex.spearnative.spear.api;

import com.elvivex.spearnative.RegistrationMode;
import com.elvivex.spearnative.SpearLibrary;
import com.elvivex.spearnative.audio.AudioTask;
import com.elvivex.spearnative.audio.micstate.ListenerRegistry;
import com.elvivex.spearnative.audio.micstate.MapListenerRegistry;
import com.elvivex.spearnative.data.model.VadParams;
import com.elvivex.spearnative.recognizer.ProcessMode;
import com.elvivex.spearnative.recognizer.util.SampleRate;
import com.elvivex.spearnative.spear.dispatch.SpearInitDispatcher;
import com.elvivex.spearnative.spear.dispatch.SpearInitRegistry;
import com.elvivex.spearnative.spearConfig.SpearConfigUpdateListener;
import com.elvivex.spearnative.spearConfig.helper.ConfigUpdateHelper;
import com.elvivex.spearnative.speechType.commands.api.CommandList;
import com.elvivex.spearnative.speechType.commands.api.CommandsApi;
import com.elvivex.spearnative.speechType.commands.api.CommandsModeListener;
import com.elvivex.spearnative.speechType.commands.api.CommandsSpeechType;
import com.elvivex.spearnative.speechType.commands.mode.CommandsModeHandler;
import com.elvivex.spearnative.speechType.commands.mode.CommandsModeHandlerImpl;
import com.elvivex.spearnative.speechType.transcriptions.api.TranscriptionApi;
import com.elvivex.spearnative.speechType.transcriptions.api.TranscriptionApiImpl;
import com.elvivex.spearnative.speechType.transcriptions.api.TranscriptionModeListener;
import com.elvivex.spearnative.speechType.transcriptions.listeners.TranscriptionListenerHub;
import com.elvivex.spearnative.speechType.transcriptions.listeners.TranscriptionListenerHubImpl;
import com.elvivex.spearnative.wakeup.WakeUpLibrary;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles registering and unregistering listeners, as well as initializing and loading library.
 *
 * Spear related interactions will be handled through a separate API.
 * See getTranscriptionApi and getCommandsApi
 */
public class SpearSdkApi {
    /**
     * Logs the "initialize() must be called" message when a listener registry is null.
     */
    private static final Logger LOGGER = Logger.getLogger(SpearSdkApi.class.getName());

    private SpearInitRegistry initListeners;

    private ListenerRegistry micStateListeners;

    private TranscriptionListenerHub transcriptionListeners;

    private CommandsModeHandler commandsListeners;

    /**
     * Non-null only while a library load thread is running. Initialize calls made during that time
     * start no second thread, and the create and mode-init methods refuse to run.
     */
    private volatile Thread initThread = null;

    private AudioTask audioTask;

    private TranscriptionApiImpl transcriptionApi;

    private CommandsSpeechType commandsApi;

    /**
     * Created on the first getInstance call. Every caller after that shares this object and its
     * listener registries.
     */
    private static SpearSdkApi instance;

    /**
     * Set to true only by the load thread, after both native libraries have loaded. Cleared by an
     * UnsatisfiedLinkError during load and by destroy().
     */
    private volatile boolean initialized;

    private SpeechRecognizer speechRecognizer;

    private SpearWakeUp spearWakeUp;

    private SpearConfigUpdateListener configUpdateListener;
    /**
     * Read from the native library after a successful load, and passed to the init-complete
     * listeners.
     */
    private RegistrationMode registrationMode;

    /**
     * Returns this singleton instance, creating one if necessary.
     *
     * @return instance of SpearSdkApi
     */
    public static SpearSdkApi getInstance() {
        if (instance == null) {
            instance = new SpearSdkApi();
        }

        return instance;
    }

    /**
     * The registries are built here rather than in initialize, so listeners can subscribe before
     * initialization starts and still receive the completion event.
     */
    private SpearSdkApi() {
        this.initListeners = new SpearInitDispatcher();
        this.transcriptionListeners = new TranscriptionListenerHubImpl();
        this.commandsListeners = new CommandsModeHandlerImpl();
        this.micStateListeners = new MapListenerRegistry();
    }

    /**
     * Initialize spear for use. This step is required to be done before using the API.
     *
     * The uniqueId is used to subscribe the listener to init events.
     * This will be used in the future to unsubscribe to events.
     *
     * @param uniqueId identifier used to register/unregister to event
     * @param listener to be triggered when initialization has completed
     */
    @Deprecated
    public void initialize(int uniqueId, SpearInitListener listener) {
        // Subscribes before the load thread starts, so the listener cannot miss a completion that
        // arrives quickly.
        subscribeSpearInitEvent(uniqueId, listener);
        transcriptionApi = new TranscriptionApiImpl();
        commandsApi = new CommandsSpeechType();
        initialize();
    }
    /**
     * Initialize spear for use. This step is required to be done before using the API.
     *
     * @param spearLmPackage directory where the SPEAR-ASR and SPEAR-WakeUp libraries are located
     */

    public void initialize(String spearLmPackage) {
        // Each call replaces the AudioTask, even when a load is already running and no new thread
        // is started.
        audioTask = new AudioTask();

        // Once a load has finished, initThread is null again, so calling this again loads the
        // libraries a second time.
        if (initThread == null) {
            initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Library folders are fixed children of the package directory; for example
                        // "/opt/spear" gives "/opt/spear/SPEAR-ASR" and "/opt/spear/SPEAR-WakeUp".
                        SpearLibrary.loadLibrary(spearLmPackage + "/SPEAR-ASR");

                        WakeUpLibrary.loadLibrary(spearLmPackage + "/SPEAR-WakeUp");

                        // The flag is set and initThread cleared before listeners are notified, so
                        // a listener can call createSpeechRecognizer from inside
                        // onSpearInitComplete.
                        initialized = true;
                        initThread = null;
                        registrationMode = SpearLibrary.getRegistrationMode();
                        initListeners.notifyInitComplete(registrationMode);
                    } catch (UnsatisfiedLinkError e) {
                        initialized = false;
                        initThread = null;
                        initListeners.notifyInitError(e);
                    } catch (IOException | RuntimeException e) {
                        initThread = null;
                        initListeners.notifyInitError(e);
                    }
                }
            });
            initThread.start();
        }
    }
    /**
     * Initialize spear for use. This step is required to be done before using the API.
     */
    @Deprecated
    public void initialize() {
        // Same flow as initialize(String), but loads the libraries bundled with the SDK instead of
        // a caller-given directory.
        audioTask = new AudioTask();

        if (initThread == null) {
            initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SpearLibrary.loadBundledLibrary();

                        WakeUpLibrary.loadLibrary();

                        initialized = true;
                        initThread = null;
                        registrationMode = SpearLibrary.getRegistrationMode();
                        initListeners.notifyInitComplete(registrationMode);
                    } catch (UnsatisfiedLinkError e) {
                        initialized = false;
                        initThread = null;
                        initListeners.notifyInitError(e);
                    } catch (IOException | RuntimeException e) {
                        initThread = null;
                        initListeners.notifyInitError(e);
                    }
                }
            });
            initThread.start();
        }
    }

    /**
     * Creates and initializes a SpeechRecognizer. The SpeechRecognizer can either be used for Transcription or Commands mode.
     *
     * The user may create an instance of the SpeechRecognizer anytime after initializing SpearSdkApi.
     *
     * Once the SpeechRecognizer is not needed anymore, the user should call SpeechRecognizer.onDestroy().
     *
     * @return Instance of spear recognizer to be used for speech recognition
     *
     * @throws UnInitializeException if initialize has not completed successfully.
     */
    public SpeechRecognizer createSpeechRecognizer() throws UnInitializeException {
        // Both checks are needed, because initialized stays true from an earlier load while a
        // repeated initialize call is reloading.
        if (initialized && initThread == null) {
            // Only the most recently created recognizer is kept. destroy() and updateSpearConfig
            // act on that one alone.
            speechRecognizer = new SpearRecognizerImpl(audioTask, micStateListeners);
            return speechRecognizer;
        }

        throw new UnInitializeException(
                "SpearSdkApi.initialize() must be called before calling this method!");
    }

    /**
     * Creates and initializes a SpearWakeUp. The SpearWakeUp can only be used for WakeUp purposes.
     *
     *
     * The user may create an instance of the SpearWakeUp anytime after initializing SpearSdkApi.
     *
     * Once the SpearWakeUp is not needed anymore, the user should call SpearWakeUp.onDestroy().
     *
     * @return Instance of spearWakeUp to be used for wake up
     *
     * @throws UnInitializeException if initialize has not completed successfully.
     */
    public SpearWakeUp createSpearWakeUp() throws UnInitializeException {
        if (initialized && initThread == null) {
            // Only the most recent SpearWakeUp is kept for destroy() to tear down.
            spearWakeUp = new SpearWakeUpImpl(audioTask, micStateListeners);
            return spearWakeUp;
        }
        throw new UnInitializeException(
                "SpearSdkApi.initialize() must be called before calling this method!");
    }

    /**
     * Initialize the recognizer for transcription mode.
     *
     * @param fstNamePath path for fst
     * @param loadFstExternally whether fstNamePath is loaded externally
     * @param vadParams params to be used during voice activity detection
     * @param uniqueId is the identifier will be used to register/unregister to event
     * @param listener listener for transcription mode events
     * @param shouldSaveRawAudioOutput true if should save raw audio output
     *
     * @throws UnInitializeException if initialize has not completed successfully.
     */
    @Deprecated
    public void initializeTranscription(String fstNamePath, boolean loadFstExternally,
            VadParams vadParams, int uniqueId, TranscriptionModeListener listener,
            boolean shouldSaveRawAudioOutput) throws UnInitializeException {
        // transcriptionApi exists only after the deprecated initialize(int, SpearInitListener).
        // The other initialize overloads leave it null, and this method throws.
        if (initialized && initThread == null && transcriptionApi != null) {
            transcriptionApi.initialize(audioTask, fstNamePath, loadFstExternally, vadParams,
                    uniqueId, listener, shouldSaveRawAudioOutput, transcriptionListeners,
                    micStateListeners);
        } else {
            throw new UnInitializeException(
                    "SpearSdkApi.initialize() must be called before calling this method!");
        }
    }

    /**
     * Initialize the recognizer for commands mode.
     *
     * @param commandList is a list containing all possible commands
     * @param uniqueId is the identifier will be used to register/unregister to event
     * @param listener listener for commands mode events
     *
     * @throws UnInitializeException if initialize has not completed successfully.
     */
    @Deprecated
    public void initializeCommands(CommandList commandList, int uniqueId,
            CommandsModeListener listener, boolean shouldSaveRawAudioOutput)
            throws UnInitializeException {
        // commandsApi, like transcriptionApi, is created only by the deprecated initialize(int,
        // SpearInitListener).
        if (initialized && initThread == null && commandsApi != null) {
            commandsApi.initialize(audioTask, commandList, uniqueId, listener,
                    shouldSaveRawAudioOutput, commandsListeners, micStateListeners);
        } else {
            throw new UnInitializeException(
                    "SpearSdkApi.initialize() must be called before calling this method!");
        }
    }

    /**
     * Register to SpearInitListener with the unique identifier.
     * @param uniqueId identifier used for user-defined registration
     * @param listener initialization
     */
    public void subscribeSpearInitEvent(int uniqueId, SpearInitListener listener) {
        initListeners.addListener(uniqueId, listener);
    }

    /**
     * Unregister SpearInitListener that should have been registered using the unique identifier
     *
     * This is the inverse of subscribeSpearInitEvent.
     *
     * @param uniqueId identifier used for user-defined unregistration
     * @see #subscribeSpearInitEvent(int, SpearInitListener) for more details
     */
    public void unsubscribeSpearInitEvent(int uniqueId) {
        initListeners.removeListener(uniqueId);
    }

    /**
     * Register to TranscriptionModeListener with the unique identifier
     *
     * @param uniqueId identifier used for user-defined registration
     * @param listener transcription
     */
    @Deprecated
    public void subscribeTranscriptionEvent(int uniqueId, TranscriptionModeListener listener) {
        if (transcriptionListeners != null) {
            transcriptionListeners.addListener(uniqueId, listener);
        } else {
            LOGGER.log(Level.SEVERE,
                    "SpearSdkApi.initialize() must be called before calling this method!");
        }
    }

    /**
     * Unregister TranscriptionModeListener that should have been registered using the unique identifier
     *
     * This is the inverse of subscribeTranscriptionEvent.
     *
     * @param uniqueId identifier used for user-defined registration
     * @see #subscribeTranscriptionEvent(int, TranscriptionModeListener) for more details
     */
    @Deprecated
    public void unsubscribeTranscriptionEvent(int uniqueId) {
        if (transcriptionListeners != null) {
            transcriptionListeners.removeListener(uniqueId);
        } else {
            LOGGER.log(Level.SEVERE,
                    "SpearSdkApi.initialize() must be called before calling this method!");
        }
    }

    /**
     * Register to CommandsModeListener with the unique identifier
     *
     * @param uniqueId identifier used for user-defined registration
     * @param listener commands
     */
    @Deprecated
    public void subscribeCommandsEvent(int uniqueId, CommandsModeListener listener) {
        if (commandsListeners != null) {
            commandsListeners.addListener(uniqueId, listener);
        } else {
            LOGGER.log(Level.SEVERE,
                    "SpearSdkApi.initialize() must be called before calling this method!");
        }
    }

    /**
     * Unregister CommandsModeListener that should have been registered using the unique identifier
     *
     * This is the inverse of subscribeCommandsEvent.
     *
     * @param uniqueId identifier used for user-defined registration
     * @see #subscribeCommandsEvent(int, CommandsModeListener) for more details
     */
    @Deprecated
    public void unsubscribeCommandsEvent(int uniqueId) {
        if (commandsListeners != null) {
            commandsListeners.removeListener(uniqueId);
        } else {
            LOGGER.log(Level.SEVERE,
                    "SpearSdkApi.initialize() must be called before calling this method!");
        }
    }

    /**
     * Gets the spear api associated with transcription mode.
     * @return TranscriptionApiImpl to be used for transcription mode.
     *
     * @throws UnInitializeException if unable to get transcription api.
     */
    @Deprecated
    public TranscriptionApi getTranscriptionApi() throws UnInitializeException {
        // Also throws when the API exists but initializeTranscription has not completed.
        if (transcriptionApi == null || !transcriptionApi.isInitialized()) {
            throw new UnInitializeException(
                    "SpearSdkApi.initializeTranscription() must be called before calling this method!");
        }
        return transcriptionApi;
    }

    /**
     * Gets the spear api associated with commands mode.
     * @return CommandsSpeechType to be used for commands mode.
     *
     * @throws UnInitializeException if unable to get commands api.
     */
    @Deprecated
    public CommandsApi getCommandsApi() throws UnInitializeException {
        if (commandsApi == null || !commandsApi.isInitialized()) {
            throw new UnInitializeException(
                    "SpearSdkApi.initializeCommands() must be called before calling this method!");
        }
        return commandsApi;
    }

    /**
     * @return boolean if spear is in the process of initialization.
     */
    @Deprecated
    public boolean isSpearInitializing() {
        // True while the library load thread runs or while either mode API reports that it is
        // initializing. False when neither mode API exists and no load is running.
        return !(initThread == null && (transcriptionApi == null || !transcriptionApi
                .isInitializing()) && (commandsApi == null || !commandsApi.isInitializing()));
    }

    /**
     * Checks if initialize has completed.
     * @return true if initialize was successful
     * @return false if initialize was not ran, or if an exception was thrown during initialize.
     */
    public boolean isSpearInitialized() {
        return initialized;
    }


    /**
     * @return boolean if transcription or commands mode has been initialized.
     */
    @Deprecated
    public boolean isSpearReady() {
        return (transcriptionApi != null && transcriptionApi.isInitialized()) || (commandsApi != null
                && commandsApi.isInitialized());
    }

    /**
     * @return boolean if spear is running in transcription or commands mode.
     */
    @Deprecated
    public boolean isSpearRunning() {
        return (transcriptionApi != null && transcriptionApi.isSpearRunning()) || (commandsApi != null
                && commandsApi.isSpearRunning());
    }

    /**
     * @return boolean if spear is listening in transcription or commands mode.
     */
    @Deprecated
    public boolean isSpearListening() {
        return (transcriptionApi != null && transcriptionApi.isSpearListening()) || (commandsApi != null
                && commandsApi.isSpearListening());
    }

    /**
     * Gets current state of spear
     * @return State of spear represented in ProcessMode
     */
    @Deprecated
    public ProcessMode getCurrentSpearState() {
        // A missing mode API counts as UNINITIALIZED.
        ProcessMode transcriptionState = ProcessMode.UNINITIALIZED;
        ProcessMode commandsState = ProcessMode.UNINITIALIZED;

        if (transcriptionApi != null) {
            transcriptionState = transcriptionApi.getCurrentSpearState();
        }

        if (commandsApi != null) {
            commandsState = commandsApi.getCurrentSpearState();
        }

        // The busiest state of the two APIs wins, in the order PROCESSING, LISTENING, IDLE,
        // UNINITIALIZED. For example, transcription IDLE and commands LISTENING gives LISTENING.
        if (transcriptionState.equals(ProcessMode.PROCESSING) || commandsState.equals(ProcessMode.PROCESSING)) {
            return ProcessMode.PROCESSING;
        } else if (transcriptionState.equals(ProcessMode.LISTENING) || commandsState.equals(ProcessMode.LISTENING)) {
            return ProcessMode.LISTENING;
        } else if (transcriptionState.equals(ProcessMode.IDLE) ||
                commandsState.equals(ProcessMode.IDLE)) {
            return ProcessMode.IDLE;
        }
        return ProcessMode.UNINITIALIZED;
    }

    /**
     * Registers OnMicStateChangeListener
     * @param uniqueId Used to unsubscribe from receiving OnMicStateChangeListener updates.
     * @param listener Listener for any mic state changes
     */
    public void subscribeMicStateChangeListener(int uniqueId,
            AudioTask.OnMicStateChangeListener listener) {
        micStateListeners.register(uniqueId, listener);
    }

    /**
     * Unregisters OnMicStateChangeListener using the uniqueId.
     * @param uniqueId identifier used when subscribing the listener
     */
    public void unsubscribeMicStateChangeListener(int uniqueId) {
        micStateListeners.unregister(uniqueId);
    }

    /**
     * Gets current volume of microphone, or -1 if spear has not been initialized.
     */
    public int getVolume() {
        // audioTask is assigned at the start of initialize, so a volume is returned even before
        // the libraries finish loading. -1 appears only before the first initialize call.
        if (audioTask != null) {
            return audioTask.getVolume();
        } else {
            return -1;
        }
    }

    /**
     * Destroy spear related objects and clears listeners.
     */
    public void destroy() {
        // Objects are torn down only when initialization succeeded. The init and mic-state
        // registries below are cleared in every case.
        if (initialized) {
            audioTask.stop();
            initialized = false;

            if (transcriptionApi != null) {
                transcriptionApi.onDestroy();
                transcriptionApi = null;
            }

            if (commandsApi != null) {
                commandsApi.onDestroy();
                commandsApi = null;
            }

            if (speechRecognizer != null) {
                speechRecognizer.onDestroy();
                speechRecognizer = null;
            }

            if (spearWakeUp != null) {
                spearWakeUp.onDestroy();
                spearWakeUp = null;
            }

            // Puts the native sample rate back to 16000 so the next session starts from that rate.
            SpearLibrary.setSampleRate(SampleRate._16000);
        }

        // Only the init and mic-state registries are cleared here. The transcription and commands
        // listener hubs keep their subscribers.
        initListeners.clear();
        micStateListeners.clear();
    }

    /**
     * Update dynamic parameters of spear
     *
     * @param params list of param settings
     */
    public synchronized void updateSpearConfig(final String[] params,
            final SpearConfigUpdateListener updateListener) {
        // Each call overwrites the stored listener with the latest one.
        configUpdateListener = updateListener;

        // The update runs on a new background thread, so this method returns before the update is
        // applied. synchronized covers only the hand-off. The executor ends its thread once the
        // update has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The native config is updated before the helper runs. initialized and
                // speechRecognizer are read when the task runs, not when this method was called.
                SpearLibrary.updateConfig(params);
                ConfigUpdateHelper.applyConfigUpdate(params, initialized, speechRecognizer,
                        updateListener);
            }
        });
        executor.shutdown();
    }
}
