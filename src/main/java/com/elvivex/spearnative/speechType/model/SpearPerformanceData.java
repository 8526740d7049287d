package com.elvivex.spearnative.speechType.model;

/**
 * Model which holds speech recognition system performance data
 */
public class SpearPerformanceData {

    /**
     * Specifies the real time ratio of speech recognition system
     */
    private double realTimeRatio;

    /**
     * Specifies the buffered size of block
     */
    private int bufferedBlockSize;

    /**
     * Specifies the buffered audio duration
     */
    private float audioBufferedSeconds;

    /**
     * Returns the real time ratio of speech recognition system
     */
    public double getRealTimeRatio() {
        // All three values stay zero until set. An uninitialized transcription API returns this
        // object with every value left at zero.
        return realTimeRatio;
    }

    /**
     * Sets the real time ratio of speech recognition system
     */
    public void setRealTimeRatio(double realTimeRatio) {
        this.realTimeRatio = realTimeRatio;
    }

    /**
     * Returns the buffered size of speech recognition system
     */
    public int getBufferedBlockSize() {
        return bufferedBlockSize;
    }

    /**
     * Sets the buffered size of speech recognition system
     */
    public void setBufferedBlockSize(int bufferedBlockSize) {
        this.bufferedBlockSize = bufferedBlockSize;
    }

    /**
     * Returns the duration of buffered audio
     */
    public float getAudioBufferedSeconds() {
        // Float duration in seconds, unlike the integer block count above.
        return audioBufferedSeconds;
    }

    /**
     * Sets the duration of buffered audio
     */
    public void setAudioBufferedSeconds(float audioBufferedSeconds) {
        this.audioBufferedSeconds = audioBufferedSeconds;
    }
}
