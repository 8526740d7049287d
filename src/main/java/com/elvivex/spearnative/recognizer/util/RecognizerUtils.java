/*
 * Static helpers for a recognizer setup with no shared state beyond one logger: an MD5 hex digest
 * of a string, logging a path only when its file exists, a check that profile, grammar and
 * requested sample rates agree, and tools for "--key=value" config files. readConfig parses such a
 * file into a map. replaceLineInFile and resolveConfigPaths each read the whole file into a list,
 * close it, then overwrite it in place. resolveConfigPaths uses findFile to find each referenced
 * file by name under a search directory and recurses into any value ending in ".conf".
 */
package com.elvivex.spearnative.recognizer.util;

import com.elvivex.spearnative.recognizer.Grammar;
import com.elvivex.spearnative.recognizer.Profile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RecognizerUtils {
    private static final Logger logger = Logger.getLogger(RecognizerUtils.class.getName());

    /**
     * Returns 32 lowercase hex characters. Any exception, including the NullPointerException from
     * a null input, is caught and printed, and the empty string is returned instead.
     */
    public static String md5(String input) {
        String md5 = "";
        try {
            byte[] inputBytes = input.getBytes("UTF-8");
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            byte[] digest = mdEnc.digest(inputBytes);
            StringBuffer sb = new StringBuffer();
            // For example, byte -1 masks to 0xFF, becomes 0x1FF and the string "1ff", giving "ff";
            // byte 10 gives "10a" and so "0a".
            for (int i = 0; i < digest.length; i++) {
                // OR with 0x100 keeps a leading zero, then take the two hex digits
                sb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1, 3));
            }
            md5 = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Does nothing for a null path or a file that does not exist, so only paths that exist reach
     * the INFO log.
     */
    public static void logFileLocation(String fileLocation) {
        if (fileLocation != null) {
            File file = new File(fileLocation);
            if (file.exists()) {
                logger.log(Level.INFO, new StringBuilder("FileLocation: ").append(fileLocation).toString());
            }
        }
    }

    /**
     * Compares the Hz values, not the constants passed on from the enum. For example, profile
     * 16000, grammar 16000 and requested 8000 log and throw "Sample rate does not match:
     * Profile:16000 Grammar:16000 SampleRate:8000".
     */
    public static void checkSampleRate(Profile profile, Grammar grammar, SampleRate sampleRate) throws RuntimeException {
        int profileSampleRate = profile.getSampleRate().getSampleRateValue();
        int grammarSampleRate = grammar.getSampleRate().getSampleRateValue();
        int sampleRateValue = sampleRate.getSampleRateValue();

        if ((profileSampleRate != sampleRateValue) || (grammarSampleRate != sampleRateValue)) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("Sample rate does not match: ");
            errMsg.append("Profile:").append(profileSampleRate).append(" ");
            errMsg.append("Grammar:").append(grammarSampleRate).append(" ");
            errMsg.append("SampleRate:").append(sampleRateValue);
            logger.log(Level.SEVERE, errMsg.toString());
            throw new RuntimeException(errMsg.toString());
        }
    }

    /**
     * Only lines that begin with "--" in their first column count; indented entries are skipped
     * here, unlike in resolveConfigPaths. A repeated key keeps its last value.
     */
    public static HashMap<String, String> readConfig(String configFile) throws IOException {
        HashMap<String, String> config = new HashMap<String, String>();
        try (BufferedReader br = new BufferedReader(new FileReader(configFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("--")) {
                    // The key runs from the first "-" up to the first "=", so it keeps its dashes
                    // and any spaces before "=": "--lm =a.bin" gives "--lm ". A "--" line without
                    // "=" makes substring throw, and since the catch below covers only the value,
                    // that exception leaves the method.
                    String key = line.substring(line.indexOf("-"), line.indexOf("="));
                    String value;
                    try {
                        // For "--lm=a.bin # note" this yields "a.bin". With no "#", or with "#"
                        // before "=", the substring bounds are invalid and the fallback takes
                        // everything after "=".
                        value = line.substring(line.indexOf("=") + 1, line.indexOf("#")).trim();
                    } catch (StringIndexOutOfBoundsException e) {
                        // no trailing comment on this line
                        value = line.substring(line.indexOf("=") + 1).trim();
                    }
                    config.put(key, value);
                }
            }
        }
        return config;
    }

    /**
     * contains is matched literally, but from is a regular expression and to a replacement string
     * in which "$" refers to groups. Only the first match on each matching line changes.
     */
    public static void replaceLineInFile(String configFile, String contains, String from, String to) throws IOException {
        List<String> lines = new ArrayList<String>();

        File cnfFile = new File(configFile);
        try (BufferedReader br = new BufferedReader(new FileReader(cnfFile))) {
            String line = br.readLine();
            while (line != null) {
                if (line.contains(contains)) {
                    line = line.replaceFirst(from, to);
                }

                lines.add(line);

                line = br.readLine();
            }
        }

        // The writer is opened only after the reader is closed, because opening it truncates the
        // file. Lines are written back with the platform line separator.
        PrintWriter pw = new PrintWriter(cnfFile);
        for (String l : lines) {
            pw.println(l);
        }
        pw.close();
    }

    /**
     * Depth-first search that returns the first non-directory whose name equals fileName; a
     * directory's own name never matches. Which duplicate wins depends on the order listFiles
     * returns.
     */
    private static File findFile(File dir, String fileName) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // A directory that cannot be listed gives null and holds no match.
            for (File file : files == null ? new File[0] : files) {
                File res = findFile(file, fileName);
                if (res != null) {
                    return res;
                }
            }
        } else if (dir.getName().equals(fileName)) {
            return dir;
        }

        return null;
    }

    // Rewrites each "--key=path" entry to the absolute path of a same-named file found under searchDir,
    // recursing into referenced .conf files.
    public static void resolveConfigPaths(String searchDir, String configFile) throws IOException {
        // The file is rebuilt here: blank lines are dropped, other non-entry lines are kept as
        // they are, and entry lines are rebuilt.
        List<String> lines = new ArrayList<String>();

        File cnfFile = new File(configFile);
        try (BufferedReader br = new BufferedReader(new FileReader(cnfFile))) {
            String line = br.readLine();
            while (line != null) {
                if (line.trim().startsWith("--")) {
                    // indexOf("-") skips any indentation, so a rebuilt entry starts at its dashes.
                    String key = line.substring(line.indexOf("-"), line.indexOf("="));
                    String value;
                    String comment;

                    try {
                        value = line.substring(line.indexOf("=") + 1, line.indexOf("#")).trim();

                        comment = line.substring(line.indexOf("#")).trim();
                    } catch (StringIndexOutOfBoundsException e) {
                        value = line.substring(line.indexOf("=") + 1).trim();

                        comment = "";
                    }

                    File resourcePathFile = new File(value);
                    File searchDirFile = new File(searchDir);
                    // Only the file name is matched, so "models/a.bin" resolves to the first a.bin
                    // anywhere under searchDir. When nothing matches, the original value is kept.
                    File resFile = findFile(searchDirFile, resourcePathFile.getName());
                    if (resFile != null) {
                        value = resFile.getAbsolutePath();
                    }

                    // One space always separates the value from the comment, so "--lm=a.bin"
                    // becomes "--lm=/abs/a.bin " with a trailing space.
                    lines.add(key + "=" + value + " " + comment);

                    // The recursion uses the resolved value, so a nested .conf found under
                    // searchDir is itself rewritten using the same search directory.
                    if (value.endsWith(".conf")) {
                        resolveConfigPaths(searchDir, value);
                    }
                } else if (!line.trim().isEmpty()) {
                    lines.add(line);
                }

                line = br.readLine();
            }
        }

        // The write happens after the reader is closed, and it happens after any nested .conf
        // files have already been rewritten.
        PrintWriter pw = new PrintWriter(cnfFile);
        for (String l : lines) {
            pw.println(l);
        }
        pw.close();
    }
}
