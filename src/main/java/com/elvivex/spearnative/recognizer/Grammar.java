/*
 * Produces native grammar handles tagged with a mode and sample rate. It either loads a compiled
 * file or compiles a source file and caches the result on disk. Cache files live in the
 * sample-rate directory under an MD5 name built from the source path plus the rate value. There
 * are three per grammar: pronunciation lines (.txt), the compiled grammar (.grammar) and a key
 * note (.regex). compileGrammar and readCachedLines try the cache first and fall back to compiling
 * and saving. The public static methods are synchronized on the class.
 */
package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.GrammarHandle;
import com.elvivex.spearnative.SpearNativeApi;
import com.elvivex.spearnative.storage.StoragePaths;
import com.elvivex.spearnative.recognizer.util.Mode;
import com.elvivex.spearnative.recognizer.util.RecognizerUtils;
import com.elvivex.spearnative.recognizer.util.SampleRate;
import com.elvivex.spearnative.spearnativeJNI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Grammar {

    private static final Logger LOGGER = Logger.getLogger(Grammar.class.getName());

    private final GrammarHandle handle;
    private final Mode mode;
    private final SampleRate sampleRate;
    /**
     * One-shot flag: the next compileGrammar call compiles even when a cache exists, and sets the
     * flag back to false.
     */
    public static boolean forceRecompile = false;

    private Grammar(final GrammarHandle grammarHandle, final Mode mode, final SampleRate sampleRate) {
        handle = grammarHandle;
        this.mode = mode;
        this.sampleRate = sampleRate;
    }

    /**
     * Throws a RuntimeException when the file is missing or the native load returns null; the mode
     * and rate are only recorded with the handle.
     */
    public static synchronized Grammar loadGrammar(final String grammarFilePath, final Mode mode, final SampleRate sampleRate) {

        // check file exists
        final File file = new File(grammarFilePath);
        if (!file.exists()) throw new RuntimeException("\nNo Grammar file found in:\n" + grammarFilePath);

        final GrammarHandle handle = SpearNativeApi.loadGrammar(grammarFilePath);
        if (handle == null) throw new RuntimeException("unable to load grammar:" + spearnativeJNI.GetLastError());

        return new Grammar(handle, mode, sampleRate);
    }

    public static synchronized Grammar compileGrammar(final String grammarFilePath, final SampleRate sampleRate) {
        LOGGER.log(Level.INFO, "grammar compiler started...");
        // Compiled grammars are always wrapped in COMMAND mode.
        final Mode mode = Mode.COMMAND;
        // The same source path at two rates hashes to two different names in two rate directories,
        // so each rate keeps its own cache.
        final String resultFile = grammarPath(grammarFilePath, sampleRate);
        if (forceRecompile) {
            forceRecompile = false; // reset
            final GrammarHandle handle = compileNative(grammarFilePath, sampleRate);
            if (handle == null) {
                throw new RuntimeException(spearnativeJNI.GetLastError());
            }
            saveCache(grammarFilePath, sampleRate, handle, SpearNativeApi.getPronunciation(handle));
            return new Grammar(handle, mode, sampleRate);
        }
        try {
            // Any exception from loading the cached file, including a missing file, falls through
            // to compiling and rewriting the cache.
            return loadGrammar(resultFile, mode, sampleRate);
        } catch (Exception e) {
            final GrammarHandle handle = compileNative(grammarFilePath, sampleRate);
            if (handle == null) {
                throw new RuntimeException(spearnativeJNI.GetLastError());
            }
            saveCache(grammarFilePath, sampleRate, handle, SpearNativeApi.getPronunciation(handle));
            return new Grammar(handle, mode, sampleRate);
        }
    }

    /**
     * Returns the pronunciation lines saved in the .txt cache, one entry per line. On any
     * IOException, such as a missing file, it compiles the source, writes the cache and returns
     * the fresh pronunciations.
     */
    public static synchronized String[] readCachedLines(final String grammarFilePath, final SampleRate sampleRate) {
        try {
            final String resultFile = textPath(grammarFilePath, sampleRate);
            FileReader fileReader = new FileReader(resultFile);
            try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                List<String> lines = new ArrayList<>();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    lines.add(line);
                }
                return lines.toArray(new String[lines.size()]);
            }
        } catch (IOException e) {
            final GrammarHandle handle = compileNative(grammarFilePath, sampleRate);
            if (handle == null) {
                throw new RuntimeException(spearnativeJNI.GetLastError());
            }

            final String[] result = SpearNativeApi.getPronunciation(handle);
            saveCache(grammarFilePath, sampleRate, handle, result);
            return result;
        }
    }

    private static GrammarHandle compileNative(final String grammarFilePath, final SampleRate sampleRate) {
        // Only the source path and the rate's native constant vary between calls; the other
        // arguments are fixed.
        return SpearNativeApi.compileGrammar(SpearLibrary.getLibrary(), grammarFilePath, 0, sampleRate.getSpearConstant(), 1);
    }

    /**
     * Writes the cache files in order: pronunciation text, compiled grammar, key note. Any failure
     * is logged as a warning and swallowed, so files already written stay and the caller still
     * gets its handle.
     */
    private static void saveCache(final String grammarFilePath, final SampleRate sampleRate, final GrammarHandle handle, final String[] result) {
        try {
            final String resultFile = textPath(grammarFilePath, sampleRate);
            try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(resultFile))) {
                for (String string : result) {
                    bufferedWriter.write(string);
                    bufferedWriter.newLine();
                }
            }
            final String actualFile = grammarPath(grammarFilePath, sampleRate);
            SpearNativeApi.saveGrammar(handle, actualFile);
            final String keyFile = StoragePaths.getSampleRateDir(sampleRate) + "/" + cacheKey(grammarFilePath, sampleRate) + ".regex";
            try (FileOutputStream fos = new FileOutputStream(new File(keyFile))) {
                // Stores the rate value on one line and the source path on the next, which are the
                // two inputs of the MD5 name.
                final String input = "SampleRate:" + sampleRate.getSampleRateValue() + "\n" + grammarFilePath;
                fos.write(input.getBytes());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to write the grammar cache.", e);
        }
    }

    private static String cacheKey(final String grammarFilePath, final SampleRate sampleRate) {
        // The rate value is appended to the path as text before hashing.
        return RecognizerUtils.md5(grammarFilePath + sampleRate.getSampleRateValue());
    }

    private static String grammarPath(final String grammarFilePath, final SampleRate sampleRate) {
        return StoragePaths.getSampleRateDir(sampleRate) + "/" + cacheKey(grammarFilePath, sampleRate) + ".grammar";
    }

    private static String textPath(final String grammarFilePath, final SampleRate sampleRate) {
        return StoragePaths.getSampleRateDir(sampleRate) + "/" + cacheKey(grammarFilePath, sampleRate) + ".txt";
    }

    public final Mode getMode() {
        return this.mode;
    }

    public final GrammarHandle getHandle() {
        return this.handle;
    }

    public final SampleRate getSampleRate() {
        return this.sampleRate;
    }
}
