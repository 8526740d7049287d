package com.elvivex.spearnative;

/**
 * Static wrappers over spearnativeJNI. Each create call turns a native 0 into null, and each
 * handle argument turns null back into 0.
 */
public final class SpearNativeApi {
  /**
   * Create a new SPEAR instance
   *
   * @param configPath path to SPEAR config file
   * @return a unique {@link SpearHandle} to the SPEAR instance
   */
  public static SpearHandle initialize(String configPath) {
    // 0 signals that no instance was created; callers get null instead.
    long handle = spearnativeJNI.Initialize(configPath);
    if (handle == 0) {
      return null;
    }

    return new SpearHandle(handle);
  }

  /**
   * free a SPEAR instance
   *
   * @param handle a {@link SpearHandle} to the SPEAR instance
   */
  public static void free(SpearHandle handle) {
    spearnativeJNI.Free(SpearHandle.getHandle(handle));
  }

  /**
   * Gets the registration status
   *
   * @param handle a {@link SpearHandle} to the SPEAR instance
   * @return 0 if unregistered, 1 if registered, 2 if expired
   */
  public static int checkRegistration(SpearHandle handle) {
    return spearnativeJNI.CheckRegistration(SpearHandle.getHandle(handle));
  }

  /**
   * Update active SPEAR config at runtime
   *
   * @param handle a {@link SpearHandle} to the SPEAR instance
   * @param configs a list of configuration options in the format "param.name;int/float/str/value", example: speech.vad.cut.off.duration;400
   */
  public static int updateConfig(SpearHandle handle, String[] configs) {
    return spearnativeJNI.UpdateConfig(SpearHandle.getHandle(handle), configs);
  }


  /**
   * Load an untrained profile for continuous speech recognition
   * @param handle a {@link SpearHandle} to the SPEAR instance
   * @param nBestK unused; 0 is always passed to the native call
   * @param sampleRate needs to match audio sample rate
   * @return profile handle
   */
  public static ProfileHandle loadUntrainedProfile(SpearHandle handle, int nBestK, int sampleRate) {
    // A 0 result becomes null.
    long pHandle = spearnativeJNI.ProfileLoadUntrained(SpearHandle.getHandle(handle),0, sampleRate);
    if (pHandle == 0) {
      return null;
    }

    return new ProfileHandle(pHandle);
  }

  /**
   * Free ProfileHandle
   * @param profileHandle a {@link ProfileHandle} to the profile
   */
  public static void freeProfile(ProfileHandle profileHandle) {
    spearnativeJNI.ProfileFree(ProfileHandle.getHandle(profileHandle));
  }

  public static VadHandle registerVad(int cutOffThreshold,
                                      int cutOffDuration,
                                      int voiceUtteranceMinSpeechDuration,
                                      int nMinTrailingSilenceDuration,
                                      String models,
                                      boolean printFlag) {
    long vHandle = spearnativeJNI.RegisterVAD(cutOffThreshold,
            cutOffDuration, voiceUtteranceMinSpeechDuration,
            nMinTrailingSilenceDuration, models, false);
    // A 0 result becomes null.
    if (vHandle == 0) {
      return null;
    }

    return new VadHandle(vHandle);
  }

  public static GrammarHandle loadGrammar(String filePath) {
    // A 0 result from loading the file becomes null.
    long gHandle = spearnativeJNI.GrammarLoad(filePath);
    if (gHandle == 0) {
      return null;
    }

    return new GrammarHandle(gHandle);
  }

  public static GrammarHandle compileGrammar(SpearHandle handle, String text, int startPruneThreshold,  int expandAdditionalCostThreshold, int expandArcLimit) {
    long gHandle = spearnativeJNI.GrammarCompile(SpearHandle.getHandle(handle), text, startPruneThreshold, expandAdditionalCostThreshold, expandArcLimit);
    if (gHandle == 0) {
      return null;
    }

    return new GrammarHandle(gHandle);
  }

  /**
   * Returns the native result code unchanged; a failure does not throw.
   */
  public static int saveGrammar(GrammarHandle handle,String filePath) {
    return spearnativeJNI.GrammarSave(GrammarHandle.getHandle(handle), filePath);
  }

  public static RecognizerHandle initContinuousRecognizer(SpearHandle spearHandle,
                                                          ProfileHandle pfHandle,
                                                          GrammarHandle gHandle,
                                                          VadHandle vHandle,
                                                          int nClientID) {
    // Any null handle argument reaches native code as 0. A 0 result becomes null.
    long reHandle = spearnativeJNI.RecognizerInitContinuous(SpearHandle.getHandle(spearHandle), ProfileHandle.getHandle(pfHandle), GrammarHandle.getHandle(gHandle), VadHandle.getHandle(vHandle), nClientID);
    if (reHandle == 0) {
      return null;
    }
    return new RecognizerHandle(reHandle);
  }

  public static int continuousProcess(RecognizerHandle handle,
                                      short[] audioData, long iLength,
                                      TamSpeechCallback transcriptionCallback,
                                      TamSpeechCallback phonemeCallback,
                                      TamVadCallback vadCallback) {
    // iLength is passed separately from audioData and is not checked against the array length.
    // Results go to the callbacks; the return value is the native status code.
    return spearnativeJNI.RecognizerContinuousProcess(RecognizerHandle.getHandle(handle),
            audioData, iLength, transcriptionCallback, phonemeCallback, vadCallback);
  }

  public static int continuousStop(RecognizerHandle handle, TamSpeechCallback finalCallback) {
    // Stops continuous processing; results produced while stopping go to finalCallback.
    return spearnativeJNI.RecognizerContinuousStop(RecognizerHandle.getHandle(handle), finalCallback);
  }

  public static String[] getPronunciation(GrammarHandle handle) {
    // The pronunciations for the grammar are passed through from native code unchanged.
    return spearnativeJNI.GetPronunciation(GrammarHandle.getHandle(handle));
  }

  /**
   * Change active grammar for a recognizer
   *
   * @param reHandle a {@link RecognizerHandle} to a recognizer
   * @param gHandle a {@link GrammarHandle} to a grammar
   * @return the native result code
   */
  public static int changeGrammar(RecognizerHandle reHandle, GrammarHandle gHandle) {
    // Neither handle is checked here; null handles reach native code as 0.
    return spearnativeJNI.ChangeGrammar(RecognizerHandle.getHandle(reHandle), GrammarHandle.getHandle(gHandle));
  }

}
