package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.SpearWakeUpResult;
import com.elvivex.spearnative.spear.api.SpearWakeUpListener;

/**
 * Wake-up listeners are keyed by an int id, and each notify call reaches them all.
 */
public interface WakeUpRegistry {

    public void addListener(int uniqueId, SpearWakeUpListener listener);

    public void removeListener(int uniqueId);

    public void notifyCommitResult(SpearWakeUpResult result);

    public void notifyStartListening();

    public void notifyStopListening();

    public void clear();
}
