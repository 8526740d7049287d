/*
 * Wraps a native grammar pointer as an opaque value, and getHandle unwraps it to a raw long,
 * giving 0 for a null wrapper.
 */
package com.elvivex.spearnative;

public final class GrammarHandle {
    private long handle;

    protected GrammarHandle(long ptr) {
        handle = ptr;
    }

    protected GrammarHandle() {
        handle = 0;
    }

    protected static long getHandle(GrammarHandle handle) {
        // A null grammar reaches native calls such as ChangeGrammar as pointer 0.
        return (handle == null) ? 0 : handle.handle;
    }
}
