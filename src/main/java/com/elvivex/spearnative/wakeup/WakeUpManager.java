/*
 * Exposes one shared wake-up engine. loadModel or loadWakeWord initialise the engine with
 * WakeUpLibrary's data dir. feedAudio then passes sample buffers, and stopTask ends processing;
 * each passes a wrapper built from the caller's callback. WakeUpLibrary.loadLibrary must run
 * before either load call, because getDataDir throws NullPointerException while the data dir is
 * empty.
 */
package com.elvivex.spearnative.wakeup;

import com.elvivex.spearnative.SpearWakeUpCallback;
import com.elvivex.spearnative.SpearWakeUpEngine;
import com.elvivex.spearnative.helper.StringHelper;

import java.io.File;

/**
 * Provides support for SPEAR Wake up functionality. SPEAR-Wakeup needs to be initialized, before it can be used.
 */
public final class WakeUpManager{

    private SpearWakeUpEngine wakeUpEngine;

    private static WakeUpManager instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static WakeUpManager getInstance() {
        if (instance == null)
            instance = new WakeUpManager();
        return instance;
    }

    private WakeUpManager() {
        wakeUpEngine = new SpearWakeUpEngine();
    }

    public final int loadModel(final String path) {
        // Returns 0 after the engine is initialised with the file. Returns -1 when the path is
        // empty or the file does not exist, and in that case the engine is left untouched.
        int result = -1;
        if (!StringHelper.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                String dataDir = WakeUpLibrary.getDataDir();
                wakeUpEngine.initWithFst(dataDir, path);
                result = 0;
            }
        }
        return result;
    }

    /**
     * Loads the wake word. Returns 0 for any non-empty word, and -1 for an empty one.
     */
    public final int loadWakeWord(final String wakeWord) {
        int result = -1;
        if (!StringHelper.isEmpty(wakeWord)) {
            String dataDir = WakeUpLibrary.getDataDir();
            wakeUpEngine.initWithWakeword(dataDir, wakeWord);
            result = 0;
        }
        return result;
    }

    public final void feedAudio(final short[] audioData, final SpearWakeUpCallback listener) {
        wakeUpEngine.processTask(audioData, listener.createWrapper());
    }

    public final void stopTask(final SpearWakeUpCallback listener) {
        wakeUpEngine.stopTask(listener.createWrapper());
    }

}
