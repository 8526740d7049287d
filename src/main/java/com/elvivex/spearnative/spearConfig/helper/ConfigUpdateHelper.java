/*
 * Applies a batch of "-key=value" settings to a live recognizer by first deciding which of two
 * rebuilds they require. A grammar-on-the-fly key counts only if its value differs from the one in
 * the data directory's Spear.config, or if that file could not be read. A key from the
 * recognizer-pointer list counts whatever its value. The recognizer is then either stopped, given
 * a new pointer, has its grammar reattached and is restarted if it was listening; or only has its
 * command-list grammar recompiled; or is left alone.
 */
package com.elvivex.spearnative.spearConfig.helper;

import com.elvivex.spearnative.SpearLibrary;
import com.elvivex.spearnative.recognizer.Grammar;
import com.elvivex.spearnative.recognizer.util.RecognizerUtils;
import com.elvivex.spearnative.spear.api.SpeechRecognizer;
import com.elvivex.spearnative.spear.api.UnInitializeException;
import com.elvivex.spearnative.spearConfig.SpearConfigUpdateListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper for applying Spear config updates to a running recognizer.
 */
public class ConfigUpdateHelper {
    private final static Logger logger = Logger.getLogger(ConfigUpdateHelper.class.getName());

    /**
     * Takes "-key=value" strings and decides whether the grammar, the recognizer pointer or both
     * must be rebuilt. It does nothing when shouldUpdate is false.
     */
    public static void applyConfigUpdate(
            String[] keyValues,
            boolean shouldUpdate,
            SpeechRecognizer recognizer,
            SpearConfigUpdateListener listener) {

        if(!shouldUpdate)
            return ;

        boolean requiresResettingGrammar = false;
        boolean requiresResettingRecognizer = false;

        HashMap<String, String> existingConfig = null;

        List<String> grammarOnFlyKeyList = new ArrayList<>(Arrays.asList(SpearConfigKey.newTamGrammarNeededOnUpdateSpearConfArray));
        List<String> pointerKeyList = new ArrayList<>(Arrays.asList(SpearConfigKey.newTamRecNeededOnUpdateSpearConfArray));

        // read the current config from the data directory
        if(!SpearLibrary.getDataDir().isEmpty()) {
            String configPath = SpearLibrary.getDataDir() + "/Spear.config";
            try {
                existingConfig = RecognizerUtils.readConfig(configPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (String keyValue : keyValues) {
            // Each entry must hold a "-" before an "="; the key keeps its leading dash. Example: "
            // -beam = 12" gives indexOf("-")=1 and indexOf("=")=7, so the key is "-beam" and the
            // value is "12" after trimming.
            String key = keyValue.substring(keyValue.indexOf("-"), keyValue.indexOf("=")).trim();
            String value = keyValue.substring(keyValue.indexOf("=") + 1).trim();

            // Once the grammar flag is set, later grammar keys skip this branch and are tested
            // against the pointer list instead. A grammar key whose value matches the stored one
            // stops here and never reaches the pointer test.
            if (!requiresResettingGrammar && grammarOnFlyKeyList.contains(key)) {

                if(existingConfig != null) {
                    String oldValue = existingConfig.get(key);
                    if(!value.equals(oldValue))
                        requiresResettingGrammar = true;
                } else {
                    requiresResettingGrammar = true;
                }
            } else if (!requiresResettingRecognizer && pointerKeyList.contains(key)) {
                // Pointer keys need no value comparison; their presence alone forces a new
                // recognizer pointer.
                requiresResettingRecognizer = true;
            }
        }
        try {

            if (requiresResettingRecognizer && requiresResettingGrammar) {
                // both the recognizer and the grammar need reset:
                // stop, recreate the pointer, then rebuild the grammar or FST
                boolean isListening = recognizer.isSpearListening();
                // Listening is stopped before the pointer is replaced. The earlier state is kept
                // so that only a recognizer that was listening is restarted.
                recognizer.stopListening();
                recognizer.createNewRecognizerPointer();

                if(recognizer.getIsGrammarOnTheFlyUsed()) {
                    Grammar.forceRecompile = true;
                    recognizer.setCommandListGrammar(recognizer.getCommandList());
                    recognizer.changeCommandListGrammar(recognizer.getCommandList());
                } else {
                    // The grammar keys cannot apply to an external FST, but the FST still has to
                    // be loaded onto the freshly created pointer.
                    recognizer.changeFstGrammar(recognizer.getFstNamePath(), recognizer.getShouldLoadFstExternally());
                    listener.updateSpearConfigStatus("Warning! Parameters for grammar on the fly takes no effect as external fst is used.");
                }

                if(isListening)
                    recognizer.startListening(true);

            } else if (requiresResettingRecognizer) {
                boolean isListening = recognizer.isSpearListening();
                recognizer.stopListening();
                recognizer.createNewRecognizerPointer();
                // Only the pointer changed, so the existing grammar is reattached without raising
                // the recompile flag.
                if(recognizer.getIsGrammarOnTheFlyUsed())
                    recognizer.changeCommandListGrammar(recognizer.getCommandList());
                else
                    recognizer.changeFstGrammar(recognizer.getFstNamePath(), recognizer.getShouldLoadFstExternally());

                if(isListening)
                    recognizer.startListening(true);

            } else if (requiresResettingGrammar) {
                // only the grammar needs to be rebuilt
                if(recognizer.getIsGrammarOnTheFlyUsed()) {
                    Grammar.forceRecompile = true;
                    recognizer.setCommandListGrammar(recognizer.getCommandList());
                    recognizer.changeCommandListGrammar(recognizer.getCommandList());
                } else {
                    listener.updateSpearConfigStatus("Warning! Parameters for grammar on the fly takes no effect as external fst is used.");
                }

            }
        } catch (UnInitializeException e) {
            // An uninitialized recognizer is only logged. If this is thrown after stopListening,
            // listening is not resumed.
            logger.log(Level.SEVERE,"Please Initialize SPEAR Speech Engine!",e);
        }
    }
}
