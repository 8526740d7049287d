package com.elvivex.spearnative;

import com.elvivex.spearnative.helper.ResourceUtils;
import com.elvivex.spearnative.helper.TempDir;
import com.elvivex.spearnative.helper.os.OSSpecific;
import com.elvivex.spearnative.recognizer.Profile;
import com.elvivex.spearnative.recognizer.util.RecognizerUtils;
import com.elvivex.spearnative.recognizer.util.SampleRate;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process-wide setup of the native libraries and the data directory. All state is static, so
 * loading again replaces both tempDir and dataDir.
 */
public class SpearLibrary {
    private static final Logger logger = Logger.getLogger(SpearLibrary.class.getName());
    private static String dataDir = "";
    private static TempDir tempDir;

    /**
     * MUST be called before using SPEAR and constructing the main entry class
     * this load all native components like JNI bindings and SPEAR core
     * @param dataDir the resource path to be used for SPEAR config and keyword spotting
     */
    public static synchronized void loadLibrary(String dataDir) throws IOException {
        // Set first, and emptied again if native loading below throws.
        SpearLibrary.dataDir = dataDir;

        // Each call creates a new temp directory for native loading.
        tempDir = new TempDir("spear");
        try {
            OSSpecific.loadDefaultNativeLibraries(tempDir);
        } catch (IOException e) {
            SpearLibrary.dataDir = "";
            logger.log(Level.SEVERE, "Error occurred while loading native SPEAR libraries.", e);
            throw e;
        }

        //linux specific. resolve config path fix
        if(System.getProperty("os.name").equals("Linux")) {
            // With dataDir "/opt/d" this gives "/opt/d/Spear.config". The "/" separator is fixed
            // because this branch runs only on Linux.
            String configPath = dataDir+"/Spear.config";
            RecognizerUtils.resolveConfigPaths(dataDir, configPath);
        }

        //load SPEAR core
        com.elvivex.spearnative.recognizer.SpearLibrary.initialize(SpearLibrary.dataDir + File.separator);
    }

    /**
     * Can be called before using SPEAR and constructing the main entry class
     * this uses the data assets bundled with the jar and load all native components like
     * JNI bindings and SPEAR core
     */
    public static synchronized void loadBundledLibrary() throws IOException {

        tempDir = new TempDir("spear");
        // The data directory sits under the native library path, with "SPEAR-ASR" converted to
        // this system's path form.
        dataDir = OSSpecific.getDefaultNativeLibraryPath(tempDir) + File.separator+ OSSpecific.convertResourcePathToFileSystemPath("SPEAR-ASR");

        try {
            OSSpecific.loadDefaultNativeLibraries(tempDir);
        } catch (IOException e) {
            dataDir = "";
            logger.log(Level.SEVERE, "Error occurred while loading native SPEAR libraries.", e);
            throw e;
        }

        // os.name must equal "Linux" exactly; on any other system the copy and the config rewrites
        // are skipped.
        if(System.getProperty("os.name").equals("Linux")) {
            //copy the default data for SPEAR
            ResourceUtils.copyResourceDirectoryFromJar("SPEAR-ASR", tempDir.getTempDir());

            //resolve config path fix

            RecognizerUtils.replaceLineInFile(dataDir + "/Spear.config", "=data", "data", dataDir);
            // Each config that refers to data needs its own rewrite call, so a new config file
            // needs a line here too.
            RecognizerUtils.replaceLineInFile(dataDir + "/conf/ivector_extractor.conf", "=data", "data", dataDir);
            RecognizerUtils.replaceLineInFile(dataDir + "/conf/online.conf", "=data", "data", dataDir);
        }

        //load SPEAR core
        com.elvivex.spearnative.recognizer.SpearLibrary.initialize(dataDir + File.separator);

    }

    /**
     * Empty means neither loader has run yet. In that case this throws NullPointerException
     * instead of returning an empty path.
     */
    public static String getDataDir() {
        if (dataDir.isEmpty())
            throw new NullPointerException("No data dir set, please call SpearLibrary.loadLibrary before doing anything else");
        return dataDir;
    }

    /**
     * reinitialize with new sample rate
     * @param sampleRate the new sample rate
     */
    public static void setSampleRate(SampleRate sampleRate){
        // Releases the profile for this rate first, then the core library.
        Profile profile = Profile.getInstance( sampleRate);
        profile.release(sampleRate);
        com.elvivex.spearnative.recognizer.SpearLibrary.release();
    }

    /**
     * Update active SPEAR config at runtime
     * @param config a list of configuration options in the format "param.name;int/float/str/value", example: speech.vad.cut.off.duration;400
     * @return 0 if it succeeds; otherwise a RuntimeException with the native error is thrown
     */
    public static int updateConfig(String[] config)
    {
        // A non-zero native result becomes an exception carrying the native last-error text, so a
        // normal return is always 0.
        int result = SpearNativeApi.updateConfig(com.elvivex.spearnative.recognizer.SpearLibrary.getLibrary(), config);
        if(result!=0){
            throw new RuntimeException(spearnativeJNI.GetLastError());
        }
        return 0;
    }

    public static RegistrationMode getRegistrationMode(){
        // Any code outside 0 to 2 falls back to UNREGISTERED.
        int result = SpearNativeApi.checkRegistration(com.elvivex.spearnative.recognizer.SpearLibrary.getLibrary());
        switch (result){
            case 0:
                return RegistrationMode.UNREGISTERED;
            case 1:
                return RegistrationMode.REGISTERED;
            case 2:
                return RegistrationMode.EXPIRED;
        }
        return RegistrationMode.UNREGISTERED;

    }

    /**
     * Throws NullPointerException if neither loader has run, because tempDir is still null.
     */
    public static File getTempDir(){
        return tempDir.getTempDir();
    }
}
