/*
 * Wraps a native recognizer pointer as an opaque value, and getHandle unwraps it to a raw long,
 * giving 0 for a null wrapper.
 */
package com.elvivex.spearnative;

public final class RecognizerHandle {
    private long handle;

    protected RecognizerHandle(long ptr) {
        handle = ptr;
    }

    protected RecognizerHandle() {
        handle = 0;
    }

    protected static long getHandle(RecognizerHandle handle) {
        // A null recognizer reaches the process, stop and grammar-change calls as pointer 0.
        return (handle == null) ? 0 : handle.handle;
    }
}
