package com.elvivex.spearnative.helper.os;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the Windows 'reg' command through Runtime.exec. Each call starts a process and waits for
 * it.
 */
public class WindowsRegistry {
	/** Imports the contents of a *.reg file into the system registry using 'reg import' and waits for it to finish.
	 *  If the reg file cannot be found, a FileNotFoundException is thrown.
	 */
	public static void importSilently(String regFilePath) throws IOException, InterruptedException {
		
		final File regFile = new File(regFilePath);
		if(!regFile.exists()) {
			throw new FileNotFoundException();
		}
		
		// The exit code is not read, so a failed import returns normally.
		final Process p = Runtime.getRuntime().exec("reg import " + regFilePath);
		p.waitFor();
	}
	
	/** Inserts a registry value using 'reg add /f' (without confirmation).  If the key does not exist, it will be created.
	 *  Waits for the command to finish.
	 */
	public static void overwriteValue (String keyPath, String keyName, String keyValue) throws IOException, InterruptedException {
		final Process p = Runtime.getRuntime().exec("reg add " + keyPath + " /t REG_SZ /v \"" + keyName + "\" /d " + keyValue + " /f");
		p.waitFor();
	}
	
	/**
	 * Read a value from the System Registry.
	 * 
	 * @param keyPath Registry path.
	 * @param keyName Registry value name.
	 * @return String value or empty string if no value was found.
	 * */
	public static String getValue(String keyPath, String keyName) throws IOException, InterruptedException {

		StringBuffer output = new StringBuffer();

		String path;
		if (keyPath == null) {
			path = "";
		} else {
			// Remove or convert the root entry:
			final String hive = keyPath.substring(0, keyPath.indexOf('\\'));
			// The expanded hive is used only in the output pattern, since reg query prints full
			// hive names. The query itself uses keyPath as given.
			String convertedHive = hive;
			if (hive.equals("HKCR")) {
				convertedHive = "HKEY_CLASSES_ROOT";
			} else if (hive.equals("HKCU")) {
				convertedHive = "HKEY_CURRENT_USER";
			} else if (hive.equals("HKLM")) {
				convertedHive = "HKEY_LOCAL_MACHINE";
			} else if (hive.equals("HKU")) {
				convertedHive = "HKEY_USERS";
			} else if (hive.equals("HKCC")) {
				convertedHive = "HKEY_CURRENT_CONFIG";
			}
			path = convertedHive + keyPath.substring(keyPath.indexOf('\\'), keyPath.length());
		}

		// Backslashes are doubled so the pattern matches them literally.
		String formattedPath = path.replace("\\", "\\\\");

		// Look for key in a registry path:
		String formattedKey = "";
		if (keyName == null) {
			formattedKey = "";
		} else {
			formattedKey = keyName;
		}
		if (formattedKey.length() == 0) {
			// The escaped parentheses match the '(Default)' label that marks the unnamed value.
			formattedKey = "\\(Default\\)";
		}

		final java.lang.Process process = java.lang.Runtime.getRuntime().exec("reg query \"" + keyPath + "\" /v \"" + keyName + "\"");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

			String line;

			// Output is read fully before waitFor so a full pipe cannot stall the process. Lines are
			// joined without separators, so the key line and the value line form the one string the
			// pattern must match.
			while ((line = reader.readLine()) != null) {
				output.append(line);
			}
		}

		process.waitFor();

		// Group 2 is everything after the type, e.g. REG_SZ or REG_EXPAND_SZ.
		final Pattern regexp = Pattern.compile("^" + formattedPath + "[ \\s]+" + formattedKey + "[ \\s]+REG(_[A-Z]+)+[ \\s]+(.*)$");
		final Matcher m = regexp.matcher(output.toString());

		String valueStr = "";

		if (m.matches()) {
			valueStr = m.group(2); // Read value from Registry.
		} else {
			valueStr = "";
		} // No value to return.

		return valueStr;
	}

}
