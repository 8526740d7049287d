package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.TamVadPair;
import com.elvivex.spearnative.spear.api.VadListener;

/**
 * VAD listeners are keyed by an int mode.
 */
public interface VadRegistry {

    public void addListener(int mode, VadListener listener);

    public void removeListener(int mode);

    public void notifyVadResult(final TamVadPair result);

    public void clear();
}
