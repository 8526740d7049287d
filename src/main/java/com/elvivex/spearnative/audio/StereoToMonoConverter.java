/*
 * Extracts one channel from interleaved two-channel audio, given either as raw bytes of 16-bit
 * samples or as shorts.
 */
package com.elvivex.spearnative.audio;

public class StereoToMonoConverter {

    public byte[] convert(byte[] stereoData, boolean shouldPickLeft) {
        byte[] monoAudioData = new byte[stereoData.length / 2];
        int pos = 0;

        // Each 4-byte frame holds the left sample at i and i+1 and the right sample at i+2 and
        // i+3, so 8 input bytes give 4 mono bytes.
        for (int i = 0; i < stereoData.length; i += 4) {
            if (shouldPickLeft) {
                monoAudioData[pos++] = stereoData[i];
                monoAudioData[pos++] = stereoData[i + 1];
            } else {
                monoAudioData[pos++] = stereoData[i + 2];
                monoAudioData[pos++] = stereoData[i + 3];
            }
        }
        return monoAudioData;
    }

    public short[] convert(short[] stereoData, boolean shouldPickLeft) {
        short[] monoAudioData = new short[stereoData.length / 2];
        int index = 0;

        // Even indices are left samples and odd indices are right samples. For example,
        // [L0,R0,L1,R1] with shouldPickLeft false yields [R0,R1].
        for (int i = 0; i < stereoData.length; i++) {
            if (shouldPickLeft && i % 2 == 0) {
                monoAudioData[index++] = stereoData[i];
            } else if (!shouldPickLeft && i % 2 == 1) {
                monoAudioData[index++] = stereoData[i];
            }

        }
        return monoAudioData;
    }
}
