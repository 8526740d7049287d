package com.elvivex.spearnative.audio.audioResampler;

/**
 * Empty marker class instantiated by the resampler.
 */
public final class ResamplerLock {
}
