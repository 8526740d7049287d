/*
 * Fits the WakeUpManager from getInstance to the Recognizer interface. process feeds audio to it
 * and stop ends its task, both passing one callback. That callback sends each committed wake-up
 * result to a primary and then a secondary WakeUpListener.
 */
package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.SpearWakeUpCallback;
import com.elvivex.spearnative.SpearWakeUpResult;
import com.elvivex.spearnative.recognizer.util.Mode;
import com.elvivex.spearnative.wakeup.WakeUpManager;

public final class WakeUpRecognizer implements Recognizer {

    private WakeUpListener primaryListener;
    private WakeUpListener secondaryListener;

    private final WakeUpManager wakeUpEngine;

    public WakeUpRecognizer() {
        wakeUpEngine = WakeUpManager.getInstance();
    }

    @Override
    public final Mode getMode() {
        return null;
    }

    /**
     * Created once per recognizer, so the same callback object goes to every feedAudio and
     * stopTask call; null listeners are skipped.
     */
    private final SpearWakeUpCallback wakeUpCallback = new SpearWakeUpCallback() {
        @Override
        public final void onCommitResult(final SpearWakeUpResult spearWakeUpResult) {
            if (primaryListener != null) {
                primaryListener.onWakeUpResult(spearWakeUpResult);
            }
            if (secondaryListener != null) {
                secondaryListener.onWakeUpResult(spearWakeUpResult);
            }
        }
    };

    @Override
    public final void process(final short[] buffer) {
        wakeUpEngine.feedAudio(buffer, wakeUpCallback);
    }

    @Override
    public final void stop() {
        wakeUpEngine.stopTask(wakeUpCallback);
    }

    public final void setPrimaryListener(final WakeUpListener listener) {
        primaryListener = listener;
    }

    @Override
    public final void setSecondaryListener(final RecognizerListener listener) {

    }

    /**
     * The interface's wake-up setter fills the secondary slot; the primary slot is set only
     * through setPrimaryListener.
     */
    @Override
    public final void setWakeUpListener(final WakeUpListener wakeUpListener) {
        secondaryListener = wakeUpListener;
    }

    @Override
    public final void setGrammar(final Grammar grammar) {

    }
}
