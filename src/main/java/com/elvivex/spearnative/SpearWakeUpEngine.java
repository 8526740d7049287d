/*
 * Owns one native wake-up engine, created by the public constructor and freed once on
 * finalization. The init methods pass resource and model paths to native code. processTask feeds a
 * block of PCM samples for a TaskHandle, and stopTask ends that task. Every call passes the stored
 * pointer together with this wrapper.
 */
package com.elvivex.spearnative;

public final class SpearWakeUpEngine {
  private long nativePtr;
  protected boolean ownsNative = true;

  private SpearWakeUpEngine(long ptr, boolean own) {
    nativePtr = ptr;
  }

  @Override
  protected final void finalize() {
    release();
  }

  /**
   * Deletes only while owned, then zeroes the pointer, so a second release or finalization makes
   * no native call.
   */
  private synchronized void release() {
    if (nativePtr != 0) {
      if (ownsNative) {
        ownsNative = false;
        SpearWakeUpJNI.delete_SpearWakeUpEngine(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public SpearWakeUpEngine() {
    this(SpearWakeUpJNI.new_SpearWakeUpEngine(), true);
  }

  public final void initWithFst(String res, String model) {
    SpearWakeUpJNI.SpearWakeUpEngine_InitWithFst(nativePtr, this, res, model);
  }

  public final void initWithWakeword(String res, String model) {
    SpearWakeUpJNI.SpearWakeUpEngine_InitWithWakeword(nativePtr, this, res, model);
  }

  public final void processTask(short[] pcm, TaskHandle task) {
    // A null task reaches native code as pointer 0 through TaskHandle.getHandle.
    SpearWakeUpJNI.SpearWakeUpEngine_ProcessTask(nativePtr, this, pcm, TaskHandle.getHandle(task));
  }

  public final void stopTask(TaskHandle task) {
    SpearWakeUpJNI.SpearWakeUpEngine_StopTask(nativePtr, this, TaskHandle.getHandle(task));
  }
}
