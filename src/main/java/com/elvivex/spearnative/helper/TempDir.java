/*
 * Creates a directory under java.io.tmpdir, named with the given prefix plus System.nanoTime(),
 * and registers it for deletion on JVM exit.
 */
package com.elvivex.spearnative.helper;

import java.io.File;
import java.io.IOException;

public class TempDir {

	/**
	 * A unique (nanotime appended) temporary directory.
	 */
	private File tempDir;

	public TempDir(String name) throws IOException {

		String tempRoot = System.getProperty("java.io.tmpdir");
		File newTemp = new File(tempRoot, name + System.nanoTime());
		// mkdir returns false if the name exists or the parent is missing, so an existing
		// directory is never reused.
		if (!newTemp.mkdir()) {
			throw new IOException("Failed to create temp directory " + newTemp.getName());
		}
		this.tempDir = newTemp;
		tempDir.deleteOnExit();
	}

	public File getTempDir() {

		return tempDir;
	}
}
