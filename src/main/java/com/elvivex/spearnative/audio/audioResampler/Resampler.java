/*
 * Changes the sample rate of PCM audio held as bytes. reSample unpacks little-endian samples into
 * shorts, resamples them by linear interpolation between neighbouring samples, and packs them back
 * at the given bit depth.
 */
package com.elvivex.spearnative.audio.audioResampler;

public class Resampler {

    public byte[] reSample(byte[] sourceData, final int bitsPerSample, final int sourceRate, final int targetRate) {
        short[] data = bytesToShort(sourceData, bitsPerSample);
        data = resample(data, sourceRate, targetRate);
        return shortToBytes(data, bitsPerSample);
    }


    /**
     * Writes each short as its low byte and then its high byte. At 8 bits, only the low byte of
     * each short is kept.
     */
    private byte[] shortToBytes(final short[] sData, final int initialBitDepth) {
        byte[] returnArray;
        if (initialBitDepth / 8 == 1) {//TODO: handle 8 bit properly
            returnArray = new byte[sData.length];
            for (int i = 0; i < sData.length; i++) {
                returnArray[i] = (byte) (sData[i]);
            }
        } else {
            returnArray = new byte[sData.length * 2];
            for (int i = 0; i < sData.length; i++) {
                returnArray[i * 2] = (byte) (sData[i] & 0x00FF);
                returnArray[(i * 2) + 1] = (byte) ((sData[i] >> 8) & 0x00FF);
            }
        }
        return returnArray;
    }

    /**
     * Reads totalBits/8 bytes per sample, lowest byte first. For 16 bits, the bytes 0x34,0x12 give
     * the sample 0x1234.
     */
    private short[] bytesToShort(byte[] array, final int totalBits) {
        int bytes = totalBits / 8;
        short[] data = new short[array.length / bytes];
        short sample;

        int position = 0;
        for (int i = 0; i < data.length; i++) {
            sample = 0;
            for (int b = 0; b < bytes; b++) {
                sample |= (short) ((array[position++] & 0xFF) << (8 * b));
            }
            data[i] = sample;
        }
        return data;
    }

    private short[] resample(final short[] arrayIn, final int initialSampleRateHz, final int finalSampleRateHz) {
        if (initialSampleRateHz == finalSampleRateHz) {
            return arrayIn;
        }

        // The output length keeps the same duration: 160 samples going from 16000 Hz to 8000 Hz
        // give round(160/16000*8000) = 80.
        int numberOfSamples = Math.round((float) arrayIn.length / initialSampleRateHz * finalSampleRateHz);
        float ratio = numberOfSamples / (float) arrayIn.length;
        float position;
        short arrayOut[] = new short[numberOfSamples];

        int index1;
        int index2;
        for (int i = 0; i < numberOfSamples; i++) {
            // Maps the output index back to a fractional input position. With a ratio of 0.5, i=3
            // reads input position 6.0.
            position = i / ratio;
            index1 = (int) position;
            index2 = index1 + 1;
            // The right neighbour is clamped to the last input sample, so the final positions do
            // not read past the array.
            if (index2 >= arrayIn.length) {
                index2 = arrayIn.length - 1;
            }
            // Blends the two neighbours by the fractional part of the position. For example,
            // values 100 and 200 at position 6.25 give 125.
            arrayOut[i] = (short) ((arrayIn[index1]) + ((arrayIn[index2] - arrayIn[index1]) * (position - index1)));
        }

        return arrayOut;
    }


}
