package com.elvivex.spearnative.spear.dispatch;

import com.elvivex.spearnative.RegistrationMode;
import com.elvivex.spearnative.spear.api.SpearInitListener;

/**
 * Init listeners are keyed by an int id, and each notify call reaches them all.
 */
public interface SpearInitRegistry {

    public void addListener(int uniqueId, SpearInitListener listener);

    public void removeListener(int uniqueId);

    public void notifyInitComplete(RegistrationMode mode);

    public void notifyInitError(final Throwable t);

    public void clear();
}
