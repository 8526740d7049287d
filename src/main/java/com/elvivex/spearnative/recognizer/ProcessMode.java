package com.elvivex.spearnative.recognizer;

/**
 * Lifecycle states of a recognizer thread, from UNINITIALIZED through TERMINATED.
 */
public enum ProcessMode {

    /** Default state. */
    UNINITIALIZED,

    /** Ready for audio. */
    IDLE,

    /** Waiting for wakeup. */
    LISTENING,

    /** Processing audio. */
    PROCESSING,

    /** Thread aborted. */
    TERMINATED;
}
