/*
 * Static string helpers that trim and change case under Locale.US, plus an emptiness test.
 */
package com.elvivex.spearnative.helper;

import java.util.Locale;

public class StringHelper {

	public static String strCleaner(String string) {

		return string.trim().toUpperCase(Locale.US);
	}

	public static String strCleanerToLowerCase(String string) {

		return string.trim().toLowerCase(Locale.US);
	}

	public static boolean isEmpty(String string) {

		// Only a single space counts as blank; two spaces do not.
		return string == null || string.isEmpty() || string.equals(" ");
	}
}
