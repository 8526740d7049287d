/*
 * Holds four integer settings for window size, smoothing size, vad-over and silence-over as
 * mutable fields, with defaults taken from the DEFAULT_ constants.
 */
package com.elvivex.spearnative.data.model;

public class VadParams {

	public final static int DEFAULT_WINDOW_SIZE = 800;
	public final static int DEFAULT_SMOOTHING_SIZE = 19;
	public final static int DEFAULT_VAD_OVER = 5;
	public final static int DEFAULT_SILENCE_OVER = 7;

	private int windowSize;
	private int smoothingSize;
	private int vadOver;
	private int silenceOver;

	public VadParams() {
		// Delegates to the full constructor, so new VadParams() yields 800, 19, 5 and 7.
		this(DEFAULT_WINDOW_SIZE, DEFAULT_SMOOTHING_SIZE, DEFAULT_VAD_OVER,
				DEFAULT_SILENCE_OVER);
	}

	/**
	 * Stores each value as given; zero or negative values are not rejected here or in the setters.
	 */
	public VadParams(int windowSize, int smoothingSize, int vadOver,
					 int silenceOver) {
		this.windowSize = windowSize;
		this.smoothingSize = smoothingSize;
		this.vadOver = vadOver;
		this.silenceOver = silenceOver;
	}

	public int getWindowSize() {
		return this.windowSize;
	}

	public void setWindowSize(int newWindowSize) {
		this.windowSize = newWindowSize;
	}

	public int getSmoothingSize() {
		return this.smoothingSize;
	}

	public void setSmoothingSize(int newSmoothingSize) {
		this.smoothingSize = newSmoothingSize;
	}

	public int getVadOver() {
		return this.vadOver;
	}

	public void setVadOver(int newVadOver) {
		this.vadOver = newVadOver;
	}

	public int getSilenceOver() {
		return this.silenceOver;
	}

	public void setSilenceOver(int newSilenceOver) {
		this.silenceOver = newSilenceOver;
	}

}
