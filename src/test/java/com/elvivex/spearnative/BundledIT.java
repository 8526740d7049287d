/*
 * Integration tests that run against the packaged jar. They cover initializing from assets inside
 * the jar, the older TranscriptionApi and CommandsApi modes, and copying resource folders out of
 * the jar. All tests share the singleton SpearSdkApi, so each one that needs a session destroys
 * any earlier one before initializing. Callbacks arrive on SDK threads and are recorded as strings
 * in Recorder's queue. Events.next(prefix) waits for the first event with that prefix and discards
 * those before it, so each assertion also consumes the queue in order.
 */
package com.elvivex.spearnative;

import com.elvivex.spearnative.SpearTestSupport.Events;
import com.elvivex.spearnative.data.model.VadParams;
import com.elvivex.spearnative.helper.ResourceUtils;
import com.elvivex.spearnative.recognizer.ProcessMode;
import com.elvivex.spearnative.spear.api.SpearInitListener;
import com.elvivex.spearnative.spear.api.SpearSdkApi;
import com.elvivex.spearnative.spear.api.SpeechRecognizer;
import com.elvivex.spearnative.spear.api.UnInitializeException;
import com.elvivex.spearnative.speechType.commands.api.CommandList;
import com.elvivex.spearnative.speechType.commands.api.CommandsApi;
import com.elvivex.spearnative.speechType.commands.api.CommandsModeListener;
import com.elvivex.spearnative.speechType.transcriptions.api.TranscriptionApi;
import com.elvivex.spearnative.speechType.transcriptions.api.TranscriptionModeListener;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import static com.elvivex.spearnative.SpearTestSupport.commandList;
import static com.elvivex.spearnative.SpearTestSupport.feed;
import static com.elvivex.spearnative.SpearTestSupport.speech;
import static com.elvivex.spearnative.SpearTestSupport.speechFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * What runs only from the packaged jar: initialization from its bundled assets, and the
 * deprecated transcription and commands modes. Run by failsafe against the jar.
 */
public class BundledIT {
    /**
     * getInstance returns one shared object, so a session left by one test carries into the next
     * unless it is destroyed.
     */
    private final SpearSdkApi api = SpearSdkApi.getInstance();
    private final Recorder recorder = new Recorder();

    /** Records the deprecated modes' events too. */
    private static final class Recorder extends Events implements TranscriptionModeListener, CommandsModeListener, SpearInitListener {
        @Override
        public void onSpearInitComplete(RegistrationMode registrationMode) {
            queue.add("spear:" + registrationMode);
        }

        @Override
        public void onSpearInitError(Throwable t) {
            queue.add("spear-error:" + t);
        }

        @Override
        public void onTranscriptionInitComplete() {
            queue.add("init");
        }

        @Override
        public void onTranscriptionInitError(Throwable t) {
            queue.add("init-error:" + t.getMessage());
        }

        @Override
        public void onTranscriptionCommitResult(String result) {
            queue.add("commit:" + result);
        }

        @Override
        public void onTranscriptionIntermediateResult(String result) {
            queue.add("intermediate:" + result);
        }

        @Override
        public void onTranscriptionVadResult(String flag) {
            queue.add("vad:" + flag);
        }

        @Override
        public void onCommandsInitComplete() {
            queue.add("init");
        }

        @Override
        public void onCommandsInitError(Throwable t) {
            queue.add("init-error:" + t.getMessage());
        }

        @Override
        public void onCommandsCommitResult(String result) {
            queue.add("commit:" + result);
        }

        @Override
        public void onCommandsIntermediateResult(String result) {
            queue.add("intermediate:" + result);
        }

    }

    /** A new session from the jar's assets through the deprecated initialize(int, listener). */
    private void initializeDeprecatedModes() throws InterruptedException {
        // Destroying first gives every test a fresh session, whatever ran before it.
        api.destroy();
        // No folder is given, so the session loads the jar's bundled assets; recorder becomes the
        // init listener under id 1.
        api.initialize(1, recorder);
        // With no registration data, the session reports UNREGISTERED.
        assertEquals("spear:UNREGISTERED", recorder.next("spear"));
    }

    @Test
    public void bundledInitializeCompletesAndRecognizes() throws Exception {
        api.destroy();
        Events events = new Events();
        // Subscribes separately because the no-argument initialize takes no listener.
        api.subscribeSpearInitEvent(1, recorder);
        api.initialize();
        assertEquals("spear:UNREGISTERED", recorder.next("spear"));

        SpeechRecognizer recognizer = api.createSpeechRecognizer();
        recognizer.subscribeRecognitionListener(1, events);
        // The false flag goes with a bundled grammar name; elsewhere in these tests true goes with
        // a file path.
        recognizer.setFstGrammar("transcription.jsgf", false);
        recognizer.transcribeAudioFile(speechFile("turn left please"));
        assertEquals("commit:turn left please", events.next("commit"));
    }

    @Test
    public void transcriptionModeDeliversItsResults() throws Exception {
        initializeDeprecatedModes();
        // getTranscriptionApi throws UnInitializeException until initializeTranscription has
        // completed.
        try {
            api.getTranscriptionApi();
            fail("transcription api before initializeTranscription");
        } catch (UnInitializeException expected) {
        }

        // Registers recorder under id 2, beside the init subscription under id 1.
        api.initializeTranscription("transcription.jsgf", false, new VadParams(), 2, recorder, false);
        assertEquals("init", recorder.next("init"));
        assertTrue(api.isSpearReady());
        TranscriptionApi transcription = api.getTranscriptionApi();
        transcription.transcribeAudioFile(speechFile("what time is it"));
        // SILENCE comes first because speech() pads each sentence with 0.5 s of leading silence.
        assertEquals("vad:SILENCE", recorder.next("vad"));
        // Checks only that an intermediate result carries some text, since partial hypotheses
        // vary.
        assertTrue(recorder.next("intermediate:").length() > "intermediate:".length());
        assertEquals("commit:what time is it", recorder.next("commit"));
        // After the file's last commit the mode stops and the state returns to IDLE.
        assertEquals("stop", recorder.next("stop"));
        assertEquals(ProcessMode.IDLE, api.getCurrentSpearState());

        transcription.startListening(false);
        assertEquals("start", recorder.next("start"));
        // Destroying while listening must still send stop to the listener.
        api.destroy();
        assertEquals("stop", recorder.next("stop"));
        // After destroy, startListening does not throw, and the volume -1 shows nothing is
        // listening.
        transcription.startListening(true);
        assertEquals(-1, api.getVolume());
        try {
            // Once the session is gone, a grammar change is refused with UnInitializeException.
            transcription.changeGrammar("transcription.jsgf", false);
            fail("grammar changed after destroy");
        } catch (UnInitializeException expected) {
        }
    }

    @Test
    public void commandsModeDeliversMappedCommands() throws Exception {
        initializeDeprecatedModes();
        // A null list fails through onCommandsInitError rather than by throwing, so the queue gets
        // init-error:... .
        api.initializeCommands(null, 3, recorder, false);
        assertTrue(recorder.next("init").startsWith("init-error:"));

        // commandList maps turn left to LEFT, so the commit carries the mapped value, not the
        // spoken text.
        api.initializeCommands(commandList(null, "turn left|stop"), 3, recorder, false);
        assertEquals("init", recorder.next("init"));
        CommandsApi commandsApi = api.getCommandsApi();
        commandsApi.transcribeAudioFile(speechFile("turn left"));
        assertEquals("commit:LEFT", recorder.next("commit"));
        // Waits for the file's stop, so the next startListening begins from IDLE.
        recorder.next("stop");

        // These phrases have no mapping, so commits report them as spoken.
        CommandList doors = commandList(null, "open the door|close the door");
        commandsApi.setGrammar(doors);
        // Setting and then changing to the same list is accepted while idle.
        commandsApi.changeGrammar(doors);
        commandsApi.startListening(false);
        recorder.next("start");
        assertTrue(api.isSpearListening());
        assertEquals(ProcessMode.LISTENING, api.getCurrentSpearState());
        // Flushes before any audio, then sends one silent 2048-byte block (1024 samples, 64 ms at
        // 16 kHz) and pauses 300 ms before the speech.
        commandsApi.flushCommands();
        commandsApi.transcribeAudioData(new byte[2048]);
        Thread.sleep(300);
        // feed splits the speech into 2048-byte blocks, the way a live stream delivers them.
        feed(commandsApi::transcribeAudioData, speech("close the door"));
        assertEquals("commit:close the door", recorder.next("commit"));
        commandsApi.stopListening();
        assertEquals("stop", recorder.next("stop"));
        // After stopListening, isSpearRunning is false.
        assertFalse(api.isSpearRunning());

        commandsApi.startListening(false);
        assertEquals("start", recorder.next("start"));
        // Same check as in the transcription test: destroy while listening sends stop.
        api.destroy();
        assertEquals("stop", recorder.next("stop"));
    }

    @Test
    public void resourceFoldersAreCopiedOutOfTheJar() throws Exception {
        // copyResourceDirectoryContents copies what is inside /SPEAR-WakeUp, so models/ lands
        // directly in copies.
        File copies = Files.createTempDirectory("copies").toFile();
        ResourceUtils.copyResourceDirectoryContents("/SPEAR-WakeUp", copies);
        assertTrue(new File(copies, "models/wakeup.kws").isFile());

        // From a jar in a folder whose name has a space, into a folder that holds a file of its own.
        Path folder = Files.createTempDirectory("spear jar");
        // ResourceUtils' code source is the jar under test. Copying it into a folder whose name
        // holds a space exercises jar paths with spaces.
        Path jar = Files.copy(Paths.get(ResourceUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                folder.resolve("spearnative.jar"));
        // The java launcher runs this single source file in a new JVM whose only classpath is the
        // copied jar. copyResourceDirectoryFromJar keeps the folder name, so the config is
        // expected under destination/SPEAR-WakeUp.
        Path program = Files.write(folder.resolve("Copy.java"), Arrays.asList("public class Copy {",
                "  public static void main(String[] args) throws Exception {",
                "    java.util.logging.LogManager.getLogManager().reset();",
                "    com.elvivex.spearnative.helper.ResourceUtils.copyResourceDirectoryFromJar(\"SPEAR-WakeUp\", new java.io.File(args[0]));",
                "    System.out.print(new java.io.File(args[0], \"SPEAR-WakeUp/SpearWakeUp.config\").isFile());",
                "  }", "}"));
        Path destination = Files.createTempDirectory("destination");
        // own.txt checks that copying into a non-empty destination leaves its existing files in
        // place.
        Path own = Files.write(destination.resolve("own.txt"), "kept".getBytes());
        File printed = File.createTempFile("printed", ".txt");
        // stdout goes to a file so the child's printed true or false can be read back; stderr is
        // shared with this test.
        Process java = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", jar.toString(), program.toString(), destination.toString())
                .redirectOutput(printed).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Exit code 0 means the program compiled and ran without an uncaught exception.
        assertEquals(0, java.waitFor());
        assertEquals("true", new String(Files.readAllBytes(printed.toPath())));
        // The copy added files without clearing the folder.
        assertTrue(Files.exists(own));
    }
}
