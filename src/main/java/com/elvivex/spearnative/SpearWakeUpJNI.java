/*
 * Declares the native entry points for the wake-up engine, its results and its callbacks. Each
 * member call takes the raw pointer first, followed by the Java wrapper it belongs to. The static
 * initializer runs swig_module_init once, when the class is first initialized, so the native
 * library must already be loaded by then. Native code calls back into Java through the static
 * SwigDirector method, which hands a non-owning result to the callback.
 */
package com.elvivex.spearnative;

public class SpearWakeUpJNI {

    public final static native int SpearWakeUpResult_retval_get(long jarg1, SpearWakeUpResult jarg1_);

    public final static native float SpearWakeUpResult_deviation_get(long jarg1, SpearWakeUpResult jarg1_);

    public final static native long new_SpearWakeUpResult();

    public final static native void delete_SpearWakeUpResult(long jarg1);

    public final static native long new_SpearWakeUpEngine();

    public final static native void delete_SpearWakeUpEngine(long jarg1);

    public final static native void SpearWakeUpEngine_InitWithFst(long jarg1, SpearWakeUpEngine jarg1_, String jarg2, String jarg3);

    public final static native void SpearWakeUpEngine_InitWithWakeword(long jarg1, SpearWakeUpEngine jarg1_, String jarg2, String jarg3);

    public final static native void SpearWakeUpEngine_ProcessTask(long jarg1, SpearWakeUpEngine jarg1_, short[] jarg2, long jarg3);

    public final static native void SpearWakeUpEngine_StopTask(long jarg1, SpearWakeUpEngine jarg1_, long jarg2);

    /**
     * The version queries take no handle and can be called without an engine.
     */
    public final static native long getSpearWakeUpVersion();

    public final static native long getSpearWakeUpVersionMajor();

    public final static native long getSpearWakeUpVersionMinor();

    public final static native long getSpearWakeUpVersionPatch();

    public final static native long new_SpearWakeUpCallback();

    public final static native void delete_SpearWakeUpCallback(long jarg1);

    public final static native void SpearWakeUpCallback_onCommitResult(long jarg1, SpearWakeUpCallback jarg1_, long jarg2, SpearWakeUpResult jarg2_);

    public final static native long SpearWakeUpCallback_createWrapper(long jarg1, SpearWakeUpCallback jarg1_);

    /**
     * The last flag is passed as true by SpearWakeUpCallback's constructor.
     */
    public final static native void SpearWakeUpCallback_director_connect(SpearWakeUpCallback obj, long cptr, boolean mem_own, boolean weak_global);

    public final static native void SpearWakeUpCallback_change_ownership(SpearWakeUpCallback obj, long cptr, boolean take_or_release);

    static {
        // This must run before any other native method here is used.
        swig_module_init();
    }

    public static void SwigDirector_SpearWakeUpCallback_onCommitResult(SpearWakeUpCallback jself, long jresult) {
        // The result wrapper is created with ownership false, so its finalization clears only the
        // pointer and leaves the native result to native code.
        jself.onCommitResult(new SpearWakeUpResult(jresult, false));
    }

    private static final native void swig_module_init();
}
