/*
 * Wraps a native task pointer produced by SpearWakeUpCallback.createWrapper, and getHandle unwraps
 * it for the engine, giving 0 for null.
 */
package com.elvivex.spearnative;

public final class TaskHandle {
    private long handle;
    
    protected TaskHandle(long ptr)
    {
        handle = ptr;
    }
    
    protected TaskHandle()
    {
        handle = 0;
    }
    
    protected static long getHandle(TaskHandle handle)
    {
        // For example, stopTask(null) sends pointer 0 to native code.
        return handle == null ? 0 : handle.handle;
    }
}
