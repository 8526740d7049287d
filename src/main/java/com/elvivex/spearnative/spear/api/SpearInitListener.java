package com.elvivex.spearnative.spear.api;

import com.elvivex.spearnative.RegistrationMode;

/**
 * Listener for spear initialization events.
 */
public interface SpearInitListener {
    /**
     * Initialization has been completed.
     *
     * Register to this to be notified of when you can start using the API.
     */
    void onSpearInitComplete(RegistrationMode registrationMode);

    /**
     * An error occurred during initialization.
     *
     * This indicates that spear was not initialized properly.
     *
     * @param t Throwable thrown during initialization
     */
    void onSpearInitError(Throwable t);
}
