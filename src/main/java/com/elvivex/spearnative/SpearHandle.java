/*
 * Wraps a native SPEAR instance pointer, and getHandle unwraps it for every SpearNativeApi call,
 * giving 0 for null.
 */
package com.elvivex.spearnative;

public final class SpearHandle {
    private long handle;

    protected SpearHandle(long ptr) {
        handle = ptr;
    }

    protected SpearHandle() {
        handle = 0;
    }

    protected static long getHandle(SpearHandle handle) {
        // For example, SpearNativeApi.initialize returns null when the native pointer is 0, so no
        // wrapper ever holds 0 from there.
        return (handle == null) ? 0 : handle.handle;
    }
}
