/*
 * Declares the native SPEAR recognition functions that SpearNativeApi wraps, where long handle
 * arguments and results are raw pointers and 0 means none or failure. The usual order is
 * Initialize, then profile, VAD and grammar creation, then RecognizerInitContinuous with those
 * pointers, followed by process and stop calls.
 */
package com.elvivex.spearnative;

public class spearnativeJNI {
  public final static native long Initialize(String jarg1);

  public final static native void Free(long jarg1);

  public final static native int CheckRegistration(long jarg1);

  public final static native int UpdateConfig(long jarg1, String[] jarg2);

  /**
   * SpearLibrary.updateConfig reads this message after UpdateConfig returns nonzero and throws it
   * as a RuntimeException.
   */
  public final static native String GetLastError();

  /**
   * SpearNativeApi.loadUntrainedProfile always passes 0 for nBestK.
   */
  public final static native long ProfileLoadUntrained(long jarg1, int nBestK, int jarg2);

  public final static native void ProfileFree(long jarg1);

  /**
   * SpearNativeApi.registerVad always passes false as the last argument.
   */
  public final static native long RegisterVAD(int jarg1, int jarg2, int jarg3,
                                              int jarg4, String jarg5, boolean jarg6);

  public final static native long GrammarLoad(String jarg1);

  public final static native long GrammarCompile(long jarg1, String jarg2,
                                                 int rBestK, int dNBestCount, int recognizerType);

  public final static native int GrammarSave(long jarg1, String jarg2);

  public final static native long RecognizerInitContinuous(long jarg1,
                                                           long jarg2, long jarg3, long jarg4, int jarg5);

  /**
   * The long argument after the samples is the length given to SpearNativeApi.continuousProcess.
   */
  public final static native int RecognizerContinuousProcess(long jarg1,
                                                             short[] jarg2, long jarg3, TamSpeechCallback transcriptionCallback, TamSpeechCallback phonemeCallback, TamVadCallback vadCallback);

  public final static native int RecognizerContinuousStop(long jarg1,
                                                          TamSpeechCallback transcriptionCallback);

  public final static native String[] GetPronunciation(long jarg1);

  public final static native int ChangeGrammar(long jarg1, long jarg2);
}
