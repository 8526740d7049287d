package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.TamVadPair;
import com.elvivex.spearnative.spear.api.VadListener;

/**
 * VAD listeners are keyed by an int id.
 */
public interface VadRegistry {

    public void addListener(int uniqueId, VadListener listener);

    public void removeListener(int uniqueId);

    public void notifyVadResult(final TamVadPair result);

    public void clear();
}
