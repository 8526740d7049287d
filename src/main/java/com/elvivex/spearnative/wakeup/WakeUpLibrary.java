package com.elvivex.spearnative.wakeup;

import com.elvivex.spearnative.helper.ResourceUtils;
import com.elvivex.spearnative.helper.TempDir;
import com.elvivex.spearnative.helper.os.OSSpecific;
import com.elvivex.spearnative.recognizer.util.RecognizerUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WakeUpLibrary {
    private static final Logger logger = Logger.getLogger(WakeUpLibrary.class.getName());

    /**
     * An empty value marks "not loaded", and getDataDir throws until one of the loadLibrary
     * methods sets it.
     */
    private static String dataDir = "";
    private static TempDir tempDir;

    /**
     * Load default SPEAR wake up libs. On Linux, in addition resolves the config file in the given dataDir
     * @param dataDir
     * @throws java.io.IOException
     */
    public static synchronized void loadLibrary(String dataDir) throws IOException {
        //set up a temporary directory for the native libraries
        tempDir = new TempDir("spear-wakeup");
        // Assigned before the native load, and emptied again if the load throws.
        WakeUpLibrary.dataDir = dataDir;
        try {
            OSSpecific.loadWakeUpNativeLibraries(tempDir);
        } catch (IOException e) {
            WakeUpLibrary.dataDir = "";
            logger.log(Level.SEVERE, "Error occurred while loading native SPEAR libraries.", e);
            throw e;
        }
        // The config step runs only when os.name is exactly "Linux".
        if(System.getProperty("os.name").equals("Linux")) {
            RecognizerUtils.resolveConfigPaths(dataDir, dataDir + "/SpearWakeUp.config");
        }
    }
    
    /**
     * Detects environment, sets up temporary directory and other necessary setup parts.
     * 
     * @throws java.io.IOException If the native libraries cannot be loaded.
     */
    public static synchronized void loadLibrary() throws IOException {
    	//set up a temporary directory for the native libraries
		tempDir = new TempDir("spear-wakeup");
		// The default data dir is the native library path for tempDir plus the SPEAR-WakeUp
		// resource folder. Each call creates a new TempDir.
		dataDir = OSSpecific.getDefaultNativeLibraryPath(tempDir) + File.separator + OSSpecific.convertResourcePathToFileSystemPath("SPEAR-WakeUp");

        try {
            OSSpecific.loadWakeUpNativeLibraries(tempDir);
        } catch (IOException e) {
            dataDir = "";
            logger.log(Level.SEVERE, "Error occurred while loading native SPEAR libraries.", e);
            throw e;
        }

        // On Linux, unpack the resources and adjust the config file.
        if(System.getProperty("os.name").equals("Linux")) {
            // The resource folder is unpacked before the config is edited, so that the config file
            // is present.
            ResourceUtils.copyResourceDirectoryFromJar("SPEAR-WakeUp", new File(dataDir).getParentFile());
            String configPath = dataDir + "/SpearWakeUp.config";
            RecognizerUtils.replaceLineInFile(configPath, "=data", "data", dataDir);
        }
    }

    public static String getDataDir() {
        // Thrown as a NullPointerException whenever the dir is still empty.
        if(dataDir.isEmpty()) {
            throw new NullPointerException("No data dir set, please call SpearWakeUpLibrary.loadLibrary before doing anything else");
        }
        return dataDir;
    }
}
