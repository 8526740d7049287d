/*
 * Java callback backed by a native object that the public constructor creates and then links back
 * to this instance through director_connect. SpearWakeUpJNI's static dispatcher calls
 * onCommitResult on this object when native code commits a result. The ownership flag decides
 * whether delete frees the native object, and swigReleaseOwnership and swigTakeOwnership change it
 * on both sides. createWrapper turns the callback into a TaskHandle that SpearWakeUpEngine
 * accepts.
 */
package com.elvivex.spearnative;

public class SpearWakeUpCallback {
  private long swigCPtr;
  protected boolean swigCMemOwn = true;

  private SpearWakeUpCallback(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object once, and only while this side owns it; zeroing the pointer makes
   * later calls and finalization do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SpearWakeUpJNI.delete_SpearWakeUpCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    SpearWakeUpJNI.SpearWakeUpCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    SpearWakeUpJNI.SpearWakeUpCallback_change_ownership(this, swigCPtr, true);
  }

  public SpearWakeUpCallback() {
    this(SpearWakeUpJNI.new_SpearWakeUpCallback(), true);
    SpearWakeUpJNI.SpearWakeUpCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onCommitResult(SpearWakeUpResult res) {
    // The base behaviour forwards the result to the native callback implementation.
    SpearWakeUpJNI.SpearWakeUpCallback_onCommitResult(swigCPtr, this, SpearWakeUpResult.getCPtr(res), res);
  }

  public TaskHandle createWrapper() {
    return new TaskHandle(SpearWakeUpJNI.SpearWakeUpCallback_createWrapper(swigCPtr, this));
  }

}
