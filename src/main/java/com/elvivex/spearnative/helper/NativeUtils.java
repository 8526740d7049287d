package com.elvivex.spearnative.helper;

import java.io.File;
import java.io.IOException;

/**
 * Loads a native library that the jar carries as a classpath resource.
 */
public class NativeUtils {

	private NativeUtils() {

	}

	/**
	 * Copies the resource into tempDir and loads the copy, for example
	 * "jniLibs/shared/libTamRecognizer.so" becomes tempDir/libTamRecognizer.so.
	 */
	public static void loadLibraryFromJar(String resourcePath, File tempDir) throws IOException {
		ResourceUtils.copyResourceFromJar(resourcePath, tempDir);
		System.load(new File(tempDir, new File(resourcePath).getName()).getAbsolutePath());
	}
}
