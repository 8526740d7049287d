package com.elvivex.spearnative.helper;

import com.elvivex.spearnative.storage.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The reading helpers log I/O failures and return what was collected so far instead of throwing.
 */
public class FileHelper {

	private static final java.util.logging.Logger logger = Logger.getLogger(FileHelper.class
			.getSimpleName());

	/**
	 * function used to check if the extension of the given file matches
	 * the given extension
	 *
	 * @param file
	 * @param fileExtension
	 *            e.g: .pdf etc
	 * @return boolean
	 */
	public static boolean isFileExtensionMatch(File file, String fileExtension) {

		String absolutePath = file.getAbsolutePath();
		// The last dot in the whole path is used, so a dot in a directory name counts when the
		// file name has none: "/a.b/c" gives ".b/c".
		int dotIndex = absolutePath.lastIndexOf(".");
		// a path without any '.' has no extension
		if (dotIndex < 0) {
			return false;
		}
		// get the file extension inside path
		String filext = absolutePath.substring(dotIndex);
		// check if passing extionsion with '.' at the starting
		if (!fileExtension.startsWith(".")) {
			// add '.' to passing extesnion
			fileExtension = "." + fileExtension;
		}
		// check if both file extensionsr are equal.
		return StringHelper.strCleanerToLowerCase(filext)
				.contentEquals(StringHelper.strCleanerToLowerCase(fileExtension));

	}

	/**
	 * get files inside the directory
	 *
	 * @param strPath
	 * @param extension
	 *            - .raw, .wav etc
	 * @return List<String> of file names
	 */
	public static List<String> getFiles(String strPath, String extension) {

		List<String> fileList = new ArrayList<String>();
		// A null strPath makes new File throw NullPointerException, which is logged and gives an
		// empty list.
		try {

			// Queue to hold discovered paths
			Queue<File> fileTree = new LinkedList<File>();

			// Add the starting directory
			fileTree.add(new File(strPath));

			// Breadth-first walk: directories are queued, files are matched by extension, and the
			// loop ends when the queue is empty.
			for (;;) {

				// Grab the file at hand right now
				File file = fileTree.poll();

				if (file == null) {
					break;
				}

				// List contents (if any)
				File[] subFiles = file.listFiles();
				// listFiles returns null for a path that is not a readable directory, so such a
				// start path yields an empty list.
				if (subFiles != null) {
					for (File sub : subFiles) {

						if (sub.isDirectory()) {
							fileTree.add(sub);
						} else if (sub.isFile()) {
							boolean isMatch = FileHelper.isFileExtensionMatch(sub, extension);
							if (isMatch) {
								fileList.add(sub.getAbsolutePath());
							}

						}
					}
				}
			}

		} catch (NullPointerException e) {
			logger.log(Level.SEVERE, "SpearLibrary is not initialized yet" + e);
		}

		return fileList;
	}

	public static List<String> getRawFilesFromSpearDataDirectory() {

		return getFiles(StoragePaths.getSdkDir(), ".raw");
	}

	public static boolean isFileExists(String path, long expectedFileSize) {

		File file = new File(path);
		// A missing file has length 0, so it is checked for apart from the size.
		if (file.exists() && file.length() == expectedFileSize) {
			return true;
		}
		return false;
	}

	public static List<String> convertStreamToList(InputStream is) {

		List<String> fileList = new ArrayList<String>();
		String line = null;
		// Decodes with the platform default charset, and closing the reader also closes the
		// caller's stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = reader.readLine()) != null) {
				fileList.add(line);
				// Each line is followed by a separate "\n" element, so a two-line stream gives
				// four entries.
				fileList.add("\n");
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error in reading inputstream to string", e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Error in closing streams");
			}
		}
		return fileList;
	}

	public static String convertStreamToString(InputStream is) {

		StringBuilder sb = new StringBuilder();
		String line = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, ends with "\n". Any "\r\n" terminators are
				// turned into "\n".
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error in reading inputstream to string", e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Error in closing streams");
			}
		}
		return sb.toString();
	}

	public static String convertFileToString(String filePath) {

		// An unopenable file gives an empty string.
		String string = "";
		File file = new File(filePath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			string = convertStreamToString(fis);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error in reading file in to string", e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}

			} catch (IOException e) {
				logger.log(Level.SEVERE, "Error in closing streams");
			}
		}

		return string;
	}

	public static List<String> getLinesFromFile(String filePath) {

		// A file that cannot be opened leaves the list empty.
		List<String> linesList = new ArrayList<String>();
		File file = new File(filePath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			linesList = convertStreamToList(fis);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error in reading file in to string", e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}

			} catch (IOException e) {
				logger.log(Level.SEVERE, "Error in closing streams");
			}
		}

		return linesList;
	}
}
