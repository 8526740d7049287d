/*
 * Keeps one shared native handle, made from a data directory and held in static state. initialize
 * must succeed before getLibrary, which throws while no handle is held; release frees the handle
 * and clears it. A repeated initialize with the same directory returns without a new native call.
 */
package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.SpearHandle;
import com.elvivex.spearnative.SpearNativeApi;
import com.elvivex.spearnative.spearnativeJNI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SpearLibrary {

  private static final Logger logger = Logger
      .getLogger(SpearLibrary.class.getName());

  // Member Data
  private static SpearHandle library = null;
  private static String dataDir = "";

  private SpearLibrary() {}

  public static void initialize(String dir) {
    boolean isInitialized = false;
    if (library != null) {
      // Trimmed, upper-cased comparison, so " data" matches "DATA".
      if (!dir.trim().toUpperCase()
          .contentEquals(dataDir.trim().toUpperCase())) {
        throw (new RuntimeException(
            "Do not try to re-init with different dataDir"));
      }
      logger.log(Level.INFO,
          "TAM already Successfully init with data dir:" + dataDir);
      isInitialized = true; // If same data dir then it is fine.
    }
    if (isInitialized) {
      return;
    }
    // dataDir is set before the native call, so after a failed call library stays null and any
    // directory may be tried next.
    dataDir = dir;
    library = SpearNativeApi.initialize(dir);
    if (library == null) {
      throw (new RuntimeException(spearnativeJNI.GetLastError()));
    }
    return;
  }

  public static void release() {
    SpearNativeApi.free(library);
    library = null;
  }

  public static SpearHandle getLibrary() {
    if (library == null) {
      throw (new RuntimeException(
          "spearPointer is null, SpearLibrary.loadLibrary() Should be called "
              + "before loading any other data. "));
    }
    return library;
  }

}
