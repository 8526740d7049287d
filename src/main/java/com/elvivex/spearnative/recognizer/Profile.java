package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.ProfileHandle;
import com.elvivex.spearnative.SpearNativeApi;
import com.elvivex.spearnative.recognizer.util.SampleRate;
import com.elvivex.spearnative.spearnativeJNI;

import java.util.HashMap;

/**
 * The generic untrained profile.
 */

public final class Profile {
    /**
     * Shared untrained profiles, one per sample rate, keyed as "Profile_" plus the rate's name.
     */
    private static HashMap<String, Profile> profiles = new HashMap<>();

    private ProfileHandle handle;
    private final SampleRate sampleRate;
    /**
     * Throws when the native library cannot produce an untrained profile for this rate.
     */
    private Profile(final SampleRate sampleRate) {
        this.sampleRate = sampleRate;
        handle = SpearNativeApi.loadUntrainedProfile(SpearLibrary.getLibrary(), 0, sampleRate.getSpearConstant());
        if (handle == null) {
            throw new RuntimeException("Unable to construct Profile! " + spearnativeJNI.GetLastError());
        }
    }

    /**
     * Loads and returns a Profile object.
     * <p>
     * If a Profile exists in memory already, it will return that. Otherwise, it will load a Profile from the {@link SpearLibrary} JNI
     *
     * @param sampleRate The {@link SampleRate}
     * @return A Profile object
     */
    public static synchronized Profile getInstance(final SampleRate sampleRate) {
        // Lookup and insertion happen under the class lock, so concurrent callers share one
        // profile per rate.
        final String key = "Profile_" + sampleRate.toString();
        final Profile profileCached = profiles.get(key);
        if (profileCached != null) return profileCached;
        final Profile newProfile = new Profile(sampleRate);
        profiles.put(key, newProfile);
        return newProfile;
    }

    /**
     * Frees the native profile and drops its cache entry, under the class lock that getInstance
     * holds. After this, getHandle returns null and the next getInstance call for this profile's
     * rate builds a new profile.
     */
    public final void release(final SampleRate sampleRate) {
        synchronized (Profile.class) {
            SpearNativeApi.freeProfile(handle);
            handle = null;
            final String key = "Profile_" + this.sampleRate.toString();
            profiles.remove(key, this);
        }
    }

    /**
     * {@link ProfileHandle} for the native layer
     */
    public final ProfileHandle getHandle() {
        return handle;
    }

    /**
     * {@link SampleRate} of this profile
     */
    public final SampleRate getSampleRate() {
        return sampleRate;
    }
}
