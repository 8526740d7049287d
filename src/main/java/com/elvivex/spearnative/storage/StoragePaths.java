package com.elvivex.spearnative.storage;

import com.elvivex.spearnative.recognizer.util.SampleRate;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class can be used as a wrapper for all storage paths.<br/>
 * It is intended to help storing and running SPEAR on devices where it is sufficient/necessary to use external dirs.
 *
 */
public class StoragePaths {	
	private static final Logger logger = Logger.getLogger(StoragePaths.class.getName());
	
	/**
	 * This method returns the toplevel dir of the SDK
	 * @return the absolute path to the toplevel dir in external storage
	 */
	public static String getSdkDir() {		
		String userHome = System.getProperty("user.home");
		
		// The SDK root is a fixed folder under the user's home directory, and it is created on
		// every call if missing, so callers can write into the returned path at once.
		File sdkDir = new File(userHome + "/SpearSdk/files/" + "com.example.spear/");
		ensureDirectory(sdkDir);
		return sdkDir.getAbsolutePath();
	}
	
	/**
	 * This method returns the dir that is used to store audio files.
	 * @return the absolute path to the audio dir in external storage
	 */
	public static String getAudioDir() {
		// Going through getSdkDir first means the parent folder exists before the Audio subfolder
		// is made.
		String sdkDir = getSdkDir();
		File audioDir = new File(sdkDir + "/Audio");
		logger.log(Level.INFO, "External Audio Directory: " + audioDir);
		ensureDirectory(audioDir);
		return audioDir.getAbsolutePath();
	}
	
	/**
	 * This method returns the toplevel dir for the given sample rate of the SDK
	 * @return the absolute path to the requested sample rate dir in external storage.
	 */
	public static String getSampleRateDir(SampleRate sampleRate) {
		String sdkDir = getSdkDir();
		// The folder name is the rate value followed by "_i", so a value of 16000 gives
		// <sdkDir>/16000_i.
		File sampleRateDir = new File(sdkDir + "/" + sampleRate.getSampleRateValue() + "_i");
		ensureDirectory(sampleRateDir);
		return sampleRateDir.getAbsolutePath();
	}
	
	/**
	 * Creates the folder together with any missing parents and leaves an existing one as it is.
	 */
	private static void ensureDirectory(File dir) {
		if (dir.exists() == false) {
			dir.mkdirs();
		}
	}
}
