/*
 * Defines how mic state listeners are stored under an int id, removed one at a time, or removed
 * all at once.
 */
package com.elvivex.spearnative.audio.micstate;

import com.elvivex.spearnative.audio.AudioTask;

public interface ListenerRegistry {
    void register(final int itemId, final AudioTask.OnMicStateChangeListener listener);

    void unregister(final int itemId);

    void clear();
}
