/*
 * Wraps a native continuous speech recognizer. The constructor looks up the shared profile for the
 * grammar's sample rate, registers a voice activity detector and creates the native handle.
 * process sends each audio buffer to the native layer with three callbacks, and each callback
 * passes its results to a primary and then a secondary listener. stop and setGrammar also work
 * through the same handle, and setGrammar stops the recognizer before it swaps the grammar.
 */
package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.RecognizerHandle;
import com.elvivex.spearnative.SpearNativeApi;
import com.elvivex.spearnative.TamSpeechCallback;
import com.elvivex.spearnative.TamTranscriptionPair;
import com.elvivex.spearnative.TamVadCallback;
import com.elvivex.spearnative.TamVadPair;
import com.elvivex.spearnative.VadHandle;
import com.elvivex.spearnative.data.model.VadParams;
import com.elvivex.spearnative.recognizer.util.Mode;
import com.elvivex.spearnative.recognizer.util.RecognizerUtils;
import com.elvivex.spearnative.recognizer.util.SampleRate;
import com.elvivex.spearnative.spearnativeJNI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Recognizer used for streaming audio.
 */

public class ContinuousRecognizer implements Recognizer {

    private static final Logger LOGGER = Logger.getLogger(ContinuousRecognizer.class.getName());

    /**
     * Created once in the constructor and passed to every process, stop and grammar-change call;
     * the constructor throws rather than leave it null.
     */
    private final RecognizerHandle nativeRecognizer;

    /**
     * Taken from the constructor's grammar and never reassigned, so setGrammar does not change it.
     */
    private final Mode mode;

    /**
     * Current grammar; setGrammar compares its handle with the incoming one to skip a redundant
     * switch.
     */
    private Grammar grammar;

    /**
     * Commit callback passed to both the native process and stop calls. It logs the hypothesis
     * count and each hypothesis. It then forwards the array to the primary and then the secondary
     * listener, skipping either one when it is null.
     */
    private final TamSpeechCallback speechCallback = new TamSpeechCallback() {
        @Override
        public final void onSpeechResult(final TamTranscriptionPair[] result) {
            LOGGER.log(Level.INFO, "commitCallback:hyp:::" + result.length);
            for (TamTranscriptionPair hyp : result) {
                LOGGER.log(Level.INFO, "commitCallback:hyp:::" + hyp);
            }
            if (primaryListener != null) {
                primaryListener.onCommitResult(result);
            }
            if (secondaryListener != null) {
                secondaryListener.onCommitResult(result);
            }
        }
    };

    /**
     * Same shape as the commit callback, but for partial hypotheses, which go to
     * onIntermediateResult.
     */
    private final TamSpeechCallback intermediateCallback = new TamSpeechCallback() {
        @Override
        public final void onSpeechResult(final TamTranscriptionPair[] result) {
            LOGGER.log(Level.INFO, "intermediateCallback:hyp:::" + result.length);
            for (TamTranscriptionPair hyp : result) {
                LOGGER.log(Level.INFO, "intermediateCallback:hyp:::" + hyp);
            }
            if (primaryListener != null) {
                primaryListener.onIntermediateResult(result);
            }
            if (secondaryListener != null) {
                secondaryListener.onIntermediateResult(result);
            }
        }
    };

    private final TamVadCallback vadCallback = new TamVadCallback() {
        @Override
        public final void onVadResult(final TamVadPair vad) {
            LOGGER.log(Level.INFO, "vadCallback:hyp:::" + vad);
            if (primaryListener != null) {
                primaryListener.onVadResult(vad);
            }
            if (secondaryListener != null) {
                secondaryListener.onVadResult(vad);
            }
        }
    };

    /**
     * The callbacks read these fields each time they fire, so a listener set after construction
     * gets the next result; both may be null.
     */
    private RecognizerListener primaryListener = null;
    private RecognizerListener secondaryListener = null;

    public ContinuousRecognizer(final Grammar grammar) {
        this(grammar, grammar.getSampleRate(), null);
    }

    public ContinuousRecognizer(final Grammar grammar, final VadParams vadParams) {
        this(grammar, grammar.getSampleRate(), vadParams);
    }

    /**
     * Profile.getInstance caches profiles per rate, so recognizers at the same sample rate share
     * one native profile.
     */
    private ContinuousRecognizer(final Grammar grammar, final SampleRate sampleRate, final VadParams vadParams) {
        this(Profile.getInstance(sampleRate), grammar, sampleRate, vadParams);
    }

    private ContinuousRecognizer(final Profile profile, final Grammar grammar, final SampleRate sampleRate, final VadParams vadParams) {
        RecognizerUtils.checkSampleRate(profile, grammar, sampleRate);
        this.grammar = grammar;
        mode = grammar.getMode();
        final VadHandle vad;
        // Without VadParams the class defaults are used; the last two arguments are identical in
        // both branches.
        if (vadParams != null) {
            vad = SpearNativeApi.registerVad(vadParams.getWindowSize(),
                    vadParams.getSmoothingSize(),
                    vadParams.getVadOver(),
                    vadParams.getSilenceOver(),
                    "",
                    false);
        } else {
            // The VadParams defaults, in the order of the getters above.
            vad = SpearNativeApi.registerVad(VadParams.DEFAULT_WINDOW_SIZE,
                    VadParams.DEFAULT_SMOOTHING_SIZE,
                    VadParams.DEFAULT_VAD_OVER,
                    VadParams.DEFAULT_SILENCE_OVER,
                    "",
                    false);
        }
        nativeRecognizer = SpearNativeApi.initContinuousRecognizer(
                SpearLibrary.getLibrary(),
                profile.getHandle(),
                grammar.getHandle(),
                vad,
                mode.getSpearConstant()
        );
        // A null handle means native initialisation failed, and the native last-error text goes
        // into the exception.
        if (nativeRecognizer == null) {
            throw new RuntimeException("Continuous Recognizer failed to initialize! " + spearnativeJNI.GetLastError());
        }
    }

    @Override
    public final void process(final short[] buffer) {
        // The buffer's full length is passed as the sample count; the three callbacks are how the
        // native layer reports results for this call.
        final int status = SpearNativeApi.continuousProcess(nativeRecognizer, buffer, buffer.length, speechCallback, intermediateCallback, vadCallback);
        // A nonzero status counts as failure. Only the primary listener receives onError, and the
        // exception is thrown in either case.
        if (status != 0) {
            String errorMsg = "Unable to Process current audio buffer: " + spearnativeJNI.GetLastError();
            if (primaryListener != null) {
                primaryListener.onError(new RuntimeException(errorMsg));
            }
            throw new RuntimeException(errorMsg);
        }
    }

    @Override
    public final void stop() {
        LOGGER.log(Level.INFO, "RecognizerContinuousStop - start : " + "grammarMode " + mode.name());
        // The commit callback is also passed to the native stop, so any result reported on
        // stopping reaches the listeners.
        SpearNativeApi.continuousStop(nativeRecognizer, speechCallback);
        LOGGER.log(Level.INFO, "RecognizerContinuousStop - end");
    }

    public final void setPrimaryListener(final RecognizerListener listener) {
        primaryListener = listener;
    }

    @Override
    public final void setSecondaryListener(final RecognizerListener listener) {
        secondaryListener = listener;
    }

    @Override
    public final void setWakeUpListener(WakeUpListener wakeUpListener) {

    }


    @Override
    public final void setGrammar(final Grammar grammar) {
        if (grammar == null) return;
        // Handles are compared by reference, so passing a grammar with the same handle returns
        // without stopping.
        if (this.grammar.getHandle() == grammar.getHandle()) return;
        this.grammar = grammar;
        // The field already points at the new grammar when the recognizer is stopped, and the
        // native grammar change follows the stop.
        stop();
        SpearNativeApi.changeGrammar(nativeRecognizer, grammar.getHandle());
    }

    @Override
    public final Mode getMode() {
        return mode;
    }
}
