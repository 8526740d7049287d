/*
 * Checked exception thrown when the SPEAR SDK, a recognizer or a wake-up grammar has not been set
 * up successfully.
 */
package com.elvivex.spearnative.spear.api;

public class UnInitializeException extends Exception {
    public UnInitializeException(String errorMsg) {
        super(errorMsg);
    }

    public UnInitializeException(String errorMsg, Throwable throwable) {
        super(errorMsg, throwable);
    }
}
