/*
 * Checks the byte-level audio helpers, the resampler and the stereo-to-mono converter, against
 * hand-built 16-bit samples.
 */
package com.elvivex.spearnative.audio;

import com.elvivex.spearnative.audio.audioResampler.Resampler;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class AudioConversionTest {

    /**
     * Packs each value as a 16-bit sample with the low byte first, so -300 gives bytes -44 and -2.
     */
    private static byte[] littleEndian(int... samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    @Test
    public void resamplingInterpolatesAndKeepsTheDuration() {
        Resampler resampler = new Resampler();
        // Halving the rate keeps every other sample, so 0,100,200,300 becomes 0,200. Doubling
        // inserts midpoints and repeats the last sample, so 0,100 becomes 0,50,100,100 and the
        // duration stays the same. Equal rates return the samples unchanged.
        assertArrayEquals(littleEndian(0, 200), resampler.reSample(littleEndian(0, 100, 200, 300), 16, 16000, 8000));
        assertArrayEquals(littleEndian(0, 50, 100, 100), resampler.reSample(littleEndian(0, 100), 16, 8000, 16000));
        assertArrayEquals(littleEndian(-300, 7), resampler.reSample(littleEndian(-300, 7), 16, 16000, 16000));
    }

    @Test
    public void stereoBecomesTheChosenChannel() {
        StereoToMonoConverter converter = new StereoToMonoConverter();
        // Each byte frame holds two 2-byte samples: true keeps the first sample of each frame and
        // false the second. The short form keeps the even or the odd indices.
        assertArrayEquals(new byte[]{1, 2, 5, 6}, converter.convert(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, true));
        assertArrayEquals(new byte[]{3, 4, 7, 8}, converter.convert(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, false));
        assertArrayEquals(new short[]{1, 3, 5}, converter.convert(new short[]{1, 2, 3, 4, 5, 6}, true));
        assertArrayEquals(new short[]{2, 4, 6}, converter.convert(new short[]{1, 2, 3, 4, 5, 6}, false));
    }
}
