package com.elvivex.spearnative.audio;

/**
 * Defines the Audio device that will used for the audio recording;
 * 
 */
public enum AUDIO_DEVICE {
	/**
	 * Every constant carries -1, so getResourceID returns the same value for all devices.
	 */
	AUDIO_DEVICE_DEFAULT(-1),
	AUDIO_DEVICE_HEADSET(-1),
	AUDIO_DEVICE_BLUETOOTH(-1),
	AUDIO_DEVICE_UWB(-1);

    private final int resourceId;

    AUDIO_DEVICE(int resourceId) {
        this.resourceId = resourceId;
    }

    public final int getResourceID() {
        return resourceId;
    }
}
