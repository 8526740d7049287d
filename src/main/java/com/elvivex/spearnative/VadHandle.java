/*
 * Wraps a native VAD pointer from registerVad, and getHandle unwraps it, giving 0 for a null
 * wrapper.
 */
package com.elvivex.spearnative;

public final class VadHandle {
    private long handle;

    protected VadHandle(long ptr) {
        handle = ptr;
    }

    protected VadHandle() {
        handle = 0;
    }

    protected static long getHandle(VadHandle handle) {
        // A null VAD reaches RecognizerInitContinuous as pointer 0.
        return (handle == null) ? 0 : handle.handle;
    }
}
