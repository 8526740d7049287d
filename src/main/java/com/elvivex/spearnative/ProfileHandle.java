/*
 * Wraps a native profile pointer as an opaque value, and getHandle unwraps it to a raw long,
 * giving 0 for a null wrapper.
 */
package com.elvivex.spearnative;

public final class ProfileHandle {
    private long handle;

    protected ProfileHandle(long ptr) {
        handle = ptr;
    }

    protected ProfileHandle() {
        handle = 0;
    }

    protected static long getHandle(ProfileHandle handle) {
        // A null profile reaches RecognizerInitContinuous as pointer 0.
        return (handle == null) ? 0 : handle.handle;
    }
}
