/*
 * Wraps a native wake-up result, and each getter reads retval or deviation through JNI on every
 * call. Objects built by the public constructor own their native memory and free it in delete or
 * on finalization. Those made in SpearWakeUpJNI's callback dispatcher do not own it.
 */
package com.elvivex.spearnative;

public class SpearWakeUpResult {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected SpearWakeUpResult(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * A null result maps to pointer 0 when passed to native onCommitResult.
     */
    protected static long getCPtr(SpearWakeUpResult obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                SpearWakeUpJNI.delete_SpearWakeUpResult(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public int getRetval() {
        return SpearWakeUpJNI.SpearWakeUpResult_retval_get(swigCPtr, this);
    }

    public float getDeviation() {
        return SpearWakeUpJNI.SpearWakeUpResult_deviation_get(swigCPtr, this);
    }

    public SpearWakeUpResult() {
        this(SpearWakeUpJNI.new_SpearWakeUpResult(), true);
    }

}
