package com.elvivex.spearnative.audio.audioResampler;

/**
 * Empty marker class.
 */
public final class ResamplerLock {
}
