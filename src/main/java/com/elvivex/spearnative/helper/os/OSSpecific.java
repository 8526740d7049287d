package com.elvivex.spearnative.helper.os;

import com.elvivex.spearnative.helper.NativeUtils;
import com.elvivex.spearnative.helper.TempDir;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** A utility class for operating-system-specific methods.  Abstracting the API calls to the OS allows the the core SpearVoice SDK
 *  to be relatively platform-independent.
 */
public class OSSpecific {
	
	// Class Variables
	
	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(OSSpecific.class.getName());

	/** The default directory that contains shared native libraries. */
	public static final String DEFAULT_NATIVE_LIB_DIR = "jniLibs" + File.separator + "shared";
	
	/** The name of the TAM native library. */
	public static final String TAM_RECOGNIZER_LIB = "TamRecognizer";
	
	/** The name of the JNI/C++ wrapper for the TAM recognizer library. */
	public static final String TAM_JAVA_WRAP_LIB = "TamRecognizerJNI";
	
	/** The name of the TAM wake-up native library. */
	public static final String TAM_WAKEUP_LIB = "SpearWakeUp";
	
	/** The name of the JNI/C++ wrapper for the TAM wake-up library. */
	public static final String TAM_WAKEUP_WRAP_LIB = "SpearWakeUpJNI";
	
	/** The cached path the default native library folder. */
	private static String cachedNativeLibraryPath = null;
	
	/** Different operating systems use different path separators.  On operating systems whose separator is not '/',
	 *  this method replaces each '/' in the resource path with the file-system separator; otherwise the path is
	 *  returned unchanged.
     * @param resourcePath The path to the resource
     */
    public static final String convertResourcePathToFileSystemPath(String resourcePath) {
    	String newPath = resourcePath;
    	
    	if (File.separatorChar != '/') {
    		newPath = resourcePath.replace('/', File.separatorChar);
    	}
    	
    	return newPath;
    }

    /** Different operating systems will place shared SpearVoice libraries into different locations.  This method will 
     *  return a fully qualified file-system path to the location the OS-specific native SpearVoice libraries.
     * @return A fully qualified file-system path to the OS-specific native SpearVoice libraries.
     */
    public static final String getDefaultNativeLibraryPath(TempDir tDir) {
    	
    	// The path is computed once and then returned whatever tDir is. It stays null on an OS
    	// other than Linux or Windows, or after a failed registry read, so those cases retry on
    	// the next call.
    	if (cachedNativeLibraryPath == null) {
    		// On Linux the libraries go into tDir, which must be non-null here. The Windows branch
    		// ignores tDir.
    		if ((System.getProperty("os.name")).equals("Linux")) {
    			cachedNativeLibraryPath = tDir.getTempDir().getAbsolutePath();
    		} else if ((System.getProperty("os.name")).startsWith("Windows")) {
    			try {
					// An empty value name reads the key's default value. If nothing matches, the
					// lookup returns an empty string and the path is just 'resources'.
					cachedNativeLibraryPath = WindowsRegistry.getValue("HKLM\\Software\\Think-A-Move, Ltd\\SpearSDK", "");
					// 'resources' is appended without a separator, so the stored install path must
					// end with one.
					cachedNativeLibraryPath = cachedNativeLibraryPath + "resources";
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Unable to obtain Spear SDK Windows Registry Key: \"HKLM\\Software\\Think-A-Move, Ltd\\SpearSDK\"\n" + e.getMessage());
				}
    		}
    	}
    	return cachedNativeLibraryPath;
    }
    
    /** Transform a raw SpearVoice library name into an OS-specific library name.  For example, if the OS is Linux, the native library would
     *  become 'lib<rawlibname>.so'; if the OS is Windows, the native library would become '<rawlibname>.dll'.  For non-Linux/non-Windows
     *  operating systems, an empty string is returned.
     * @param rawLibName The raw library name
     * @return An OS-specific SpearVoice library name.
     */
    public static final String getSharedLibraryName(String rawLibName) {
    	// The name stays empty for an OS other than Linux or Windows.
    	StringBuilder libName = new StringBuilder("");
    	
    	if ((System.getProperty("os.name")).equals("Linux")) {
    		libName.append("lib");
    		libName.append(rawLibName);
    		libName.append(".so");
    	} else if ((System.getProperty("os.name")).startsWith("Windows")) {
    		libName.append(rawLibName);
    		libName.append(".dll");
    	}
    	
    	return libName.toString();
    }
    
    /**
     * Loads the recognizer and its JNI wrapper. On Linux they are unpacked from the jar into tDir;
     * on Windows they come from the SDK folder found in the registry. Any other OS gets an
     * IOException.
     */
    public static final void loadDefaultNativeLibraries(TempDir tDir) throws IOException {
    	if ((System.getProperty("os.name")).equals("Linux")) {
    		// The wrapper wraps the recognizer library, so the recognizer is loaded first.
    		NativeUtils.loadLibraryFromJar((DEFAULT_NATIVE_LIB_DIR) + File.separator + getSharedLibraryName(TAM_RECOGNIZER_LIB), tDir.getTempDir());
    		LOGGER.log(Level.INFO, "TAM Recognizer loaded.");
    		NativeUtils.loadLibraryFromJar((DEFAULT_NATIVE_LIB_DIR) + File.separator + getSharedLibraryName(TAM_JAVA_WRAP_LIB), tDir.getTempDir());
    		LOGGER.log(Level.INFO, "TAM Java Wrapper loaded.");
    	} else if ((System.getProperty("os.name")).startsWith("Windows")) {
    		// tDir is unused for Windows, hence null. If the registry read failed, the path begins
    		// with 'null', and System.load rejects it because it is not absolute.
    		System.load(getDefaultNativeLibraryPath(null) + File.separator + DEFAULT_NATIVE_LIB_DIR + File.separator + getSharedLibraryName(TAM_RECOGNIZER_LIB));
    		LOGGER.log(Level.INFO, "TAM Recognizer loaded.");
    		System.load(getDefaultNativeLibraryPath(null) + File.separator + DEFAULT_NATIVE_LIB_DIR + File.separator + getSharedLibraryName(TAM_JAVA_WRAP_LIB));
    		LOGGER.log(Level.INFO, "TAM Java Wrapper loaded.");
    	} else {
    		throw new IOException("Unsupported Operating System");
    	}
    }
    
    /**
     * Same steps as loadDefaultNativeLibraries, for the wake-up library and its wrapper.
     */
    public static final void loadWakeUpNativeLibraries(TempDir tDir) throws IOException {
    	if ((System.getProperty("os.name")).equals("Linux")) {
    		NativeUtils.loadLibraryFromJar((DEFAULT_NATIVE_LIB_DIR) + File.separator + getSharedLibraryName(TAM_WAKEUP_LIB), tDir.getTempDir());
    		LOGGER.log(Level.INFO, "TAM WakeUp loaded.");
    		NativeUtils.loadLibraryFromJar((DEFAULT_NATIVE_LIB_DIR) + File.separator + getSharedLibraryName(TAM_WAKEUP_WRAP_LIB), tDir.getTempDir());
    		LOGGER.log(Level.INFO, "TAM WakeUp Wrapper loaded.");
    	} else if ((System.getProperty("os.name")).startsWith("Windows")) {
    		System.load(getDefaultNativeLibraryPath(null) + File.separator + DEFAULT_NATIVE_LIB_DIR + File.separator + getSharedLibraryName(TAM_WAKEUP_LIB));
    		LOGGER.log(Level.INFO, "TAM WakeUp loaded.");
    		System.load(getDefaultNativeLibraryPath(null) + File.separator + DEFAULT_NATIVE_LIB_DIR + File.separator + getSharedLibraryName(TAM_WAKEUP_WRAP_LIB));
    		LOGGER.log(Level.INFO, "TAM WakeUp Wrapper loaded.");
    	} else {
    		throw new IOException("Unsupported Operating System");
    	}
    }
}
