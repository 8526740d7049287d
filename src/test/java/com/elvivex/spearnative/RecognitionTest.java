/*
 * Tests SpeechRecognizer against the test language package. They cover initialization failures and
 * restart, command lists from code and from a file, FST grammars, error refusals, state and
 * progress, saved audio and result files, and config updates. One Session class rule initializes
 * the SDK once. Each test gets a new recognizer subscribed to its own Events queue. Tests that
 * destroy the session initialize it again before returning, so later tests still find a live one.
 */
package com.elvivex.spearnative;

import com.elvivex.spearnative.SpearTestSupport.Events;
import com.elvivex.spearnative.SpearTestSupport.Session;
import com.elvivex.spearnative.recognizer.ProcessMode;
import com.elvivex.spearnative.spear.api.SpearSdkApi;
import com.elvivex.spearnative.spear.api.SpeechRecognizer;
import com.elvivex.spearnative.spear.api.UnInitializeException;
import com.elvivex.spearnative.speechType.commands.api.CommandList;
import com.elvivex.spearnative.speechType.commands.model.CommandsFileData;
import com.elvivex.spearnative.storage.StoragePaths;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.elvivex.spearnative.SpearTestSupport.commandList;
import static com.elvivex.spearnative.SpearTestSupport.feed;
import static com.elvivex.spearnative.SpearTestSupport.speech;
import static com.elvivex.spearnative.SpearTestSupport.speechFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Speech recognition from SpearSdkApi on the engine stand-in: initialization, command lists,
 * transcription grammars, saved output, state and config updates.
 */
public class RecognitionTest {
    /**
     * Shared by all tests in the class, and destroyed after the last one.
     */
    @ClassRule
    public static final Session SESSION = new Session();
    /**
     * JUnit creates a new instance per test, so each test reads its own queue.
     */
    private final Events events = new Events();
    private SpeechRecognizer recognizer;

    @Before
    public void createRecognizer() throws UnInitializeException {
        recognizer = SpearSdkApi.getInstance().createSpeechRecognizer();
        recognizer.subscribeRecognitionListener(1, events);
        recognizer.subscribeVadListener(1, events);
    }

    private static CommandList turnOrStop() {
        // With commandList's label, turn $dir expands to turn left and turn right. Together with
        // stop these make three phrases, and all three are mapped.
        return commandList(null, "turn $dir", "stop");
    }

    @Test
    public void initializeFromAFolderWithoutSpearAsrReportsTheError() throws Throwable {
        // Destroys first, so initialize runs with no live session.
        SpearSdkApi.getInstance().destroy();
        try {
            // SpearTestSupport.initialize rethrows the init callback's error, so the
            // FileNotFoundException naming SPEAR-ASR surfaces here.
            SpearTestSupport.initialize(Files.createTempDirectory("no-package").toString());
            fail("a folder without SPEAR-ASR initialized");
        } catch (FileNotFoundException expected) {
            assertTrue(expected.getMessage().contains("SPEAR-ASR"));
        }
        File broken = SpearTestSupport.packageCopy();
        // Rewrites online.conf in a private copy, so only this package names a dictionary that
        // does not exist.
        Files.write(new File(broken, "SPEAR-ASR/conf/online.conf").toPath(), Arrays.asList("--dictionary=/missing.dict"));
        try {
            SpearTestSupport.initialize(broken.getPath());
            fail("a package naming a missing dictionary initialized");
        } catch (RuntimeException expected) {
        }
        // Restores a working session from the class package for the tests that follow.
        assertEquals(RegistrationMode.UNREGISTERED, SpearTestSupport.initialize(SESSION.packageDir.getPath()));
    }

    @Test
    public void destroyEndsTheSessionAndInitializeStartsANewOne() throws Throwable {
        SpearSdkApi api = SpearSdkApi.getInstance();
        recognizer.setCommandListGrammar(turnOrStop());
        recognizer.startListening(false);
        assertEquals("start", events.next("start"));
        api.destroy();
        assertEquals("stop", events.next("stop"));
        // A recognizer made before destroy reports UNINITIALIZED afterwards.
        assertEquals(ProcessMode.UNINITIALIZED, recognizer.getSpeechRecognizerState());
        try {
            // With no session, creating a recognizer throws UnInitializeException.
            api.createSpeechRecognizer();
            fail("a recognizer was created after destroy()");
        } catch (UnInitializeException expected) {
        }

        assertEquals(RegistrationMode.UNREGISTERED, SpearTestSupport.initialize(SESSION.packageDir.getPath()));
        createRecognizer();
        recognizer.setCommandListGrammar(turnOrStop());
        recognizer.transcribeAudioFile(speechFile("stop"));
        assertEquals("commit:STOP", events.next("commit"));
    }

    @Test
    public void commandListIsRecognizedMappedAndChanged() throws Exception {
        CommandList turnOrStop = turnOrStop();
        recognizer.setCommandListGrammar(turnOrStop);
        // getPronunciation gives each word followed by its phones, such as turn T ER N.
        assertTrue(Arrays.asList(recognizer.getPronunciation(turnOrStop)).contains("turn T ER N"));

        // transcribeAudioFile returns 0 when it starts; the events then follow in order: start,
        // commit, stop.
        assertEquals(0, recognizer.transcribeAudioFile(speechFile("turn left")));
        assertEquals("start", events.next("start"));
        assertEquals("commit:LEFT", events.next("commit"));
        assertEquals("stop", events.next("stop"));

        // The new list replaces the old one. Close the door has no mapping, so it commits as
        // spoken.
        recognizer.changeCommandListGrammar(commandList(null, "go|close the door"));
        recognizer.transcribeAudioFile(speechFile("close the door"));
        assertEquals("commit:close the door", events.next("commit"));
    }

    @Test
    public void commandsFileIsRecognized() throws Exception {
        File commands = File.createTempFile("commands", ".txt");
        // Comment lines with #, an inline label definition and blank lines sit beside the
        // commands, and turn right still commits as RIGHT.
        Files.write(commands.toPath(), Arrays.asList("# turning", "[$dir: left|right]", "", "turn $dir", "stop"),
                StandardCharsets.UTF_8);
        recognizer.setCommandListGrammar(commandList(new CommandsFileData(commands.getPath(), true)));

        recognizer.transcribeAudioFile(speechFile("turn right"));
        assertEquals("commit:RIGHT", events.next("commit"));
    }

    @Test
    public void builtInNumberLabelsNeedNoDefinition() throws Exception {
        // $integer needs no entry in getGrammarLabels, so twenty one matches; the phrase is
        // unmapped and commits as spoken.
        recognizer.setCommandListGrammar(commandList(null, "go to line $integer"));
        recognizer.transcribeAudioFile(speechFile("go to line twenty one"));
        assertEquals("commit:go to line twenty one", events.next("commit"));
    }

    @Test
    public void commandListMistakesAreRefused() {
        // All four are refused with UnInitializeException: a null list, the undefined label
        // $where, an empty list, and the unknown word qwzx.
        for (CommandList mistake : new CommandList[]{null, commandList(null, "turn $where"),
                commandList(null), commandList(null, "turn qwzx")}) {
            try {
                recognizer.setCommandListGrammar(mistake);
                fail("command list accepted");
            } catch (UnInitializeException expected) {
            }
        }
        try {
            // Repeats the last case to check that the cause's message names the unknown word.
            recognizer.setCommandListGrammar(commandList(null, "turn qwzx"));
        } catch (UnInitializeException expected) {
            assertTrue(expected.getCause().getMessage().contains("qwzx"));
        }
    }

    @Test
    public void fstGrammarGivesIntermediateCommitAndVadResults() throws Exception {
        recognizer.setFstGrammar("transcription.jsgf", false);
        recognizer.transcribeAudioFile(speechFile("what time is it"));
        // Order for one sentence: SILENCE for the leading padding, an intermediate result, SPEECH,
        // then the commit.
        assertEquals("vad:SILENCE", events.next("vad"));
        assertTrue(events.next("intermediate:").length() > "intermediate:".length());
        assertEquals("vad:SPEECH", events.next("vad"));
        assertEquals("commit:what time is it", events.next("commit"));

        File external = File.createTempFile("external", ".jsgf");
        Files.write(external.toPath(), Arrays.asList("#JSGF V1.0;", "grammar external;",
                "public <command> = open the door | close the window;"), StandardCharsets.UTF_8);
        // true marks the argument as a path to an external JSGF file.
        recognizer.changeFstGrammar(external.getPath(), true);
        recognizer.transcribeAudioFile(speechFile("close the window"));
        assertEquals("commit:close the window", events.next("commit"));
    }

    @Test
    public void anFstGrammarAfterACommandListGivesUnmappedResults() throws Exception {
        recognizer.setCommandListGrammar(turnOrStop());
        // The FST grammar replaces the command list and its results are not mapped, so the commit
        // is turn left, not LEFT.
        recognizer.setFstGrammar("transcription.jsgf", false);
        recognizer.transcribeAudioFile(speechFile("turn left"));
        assertEquals("commit:turn left", events.next("commit"));
    }

    @Test
    public void fstGrammarMistakesAreRefused() throws Exception {
        File notAGrammar = File.createTempFile("not-a-grammar", ".jsgf");
        // Refused: an empty name, a bundled name that does not exist, and an empty file given as
        // an external grammar.
        for (String[] mistake : new String[][]{{"", "false"}, {"missing.jsgf", "false"}, {notAGrammar.getPath(), "true"}}) {
            try {
                recognizer.setFstGrammar(mistake[0], Boolean.parseBoolean(mistake[1]));
                fail("grammar accepted: " + mistake[0]);
            } catch (UnInitializeException expected) {
            }
        }

        recognizer.setFstGrammar("transcription.jsgf", false);
        // An empty audio file still returns 0, but it yields no event within 500 ms and the state
        // stays IDLE.
        assertEquals(0, recognizer.transcribeAudioFile(notAGrammar));
        assertNull(events.queue.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(ProcessMode.IDLE, recognizer.getSpeechRecognizerState());
    }

    @Test
    public void audioDataReportsStateProgressAndPerformance() throws Exception {
        // Before any grammar is set, the state is UNINITIALIZED and both calls report -1.
        assertEquals(ProcessMode.UNINITIALIZED, recognizer.getSpeechRecognizerState());
        assertEquals(-1, recognizer.getPercentComplete());
        assertEquals(-1, recognizer.startListening(false));

        recognizer.setCommandListGrammar(turnOrStop());
        assertEquals(ProcessMode.IDLE, recognizer.getSpeechRecognizerState());
        assertEquals(0, recognizer.startListening(false));
        events.next("start");
        assertEquals(ProcessMode.LISTENING, recognizer.getSpeechRecognizerState());
        // A second startListening while already listening is refused with -1.
        assertEquals(-1, recognizer.startListening(false));

        // One buffer holding both sentences yields both commits.
        recognizer.transcribeAudioData(speech("turn left", "stop"));
        assertEquals("commit:LEFT", events.next("commit"));
        assertEquals("commit:STOP", events.next("commit"));
        feed(recognizer::transcribeAudioData, speech("stop"));
        // The stop sentence fed just before commits after stopListening returns, and then the stop
        // event follows.
        assertEquals(0, recognizer.stopListening());
        assertEquals("commit:STOP", events.next("commit"));
        assertEquals("stop", events.next("stop"));
        // After stopping, progress reads 100 and no blocks remain buffered.
        assertEquals(100, recognizer.getPercentComplete());
        assertEquals(ProcessMode.IDLE, recognizer.getSpeechRecognizerState());
        assertEquals(0, recognizer.getSpearPerformanceData().getBufferedBlockSize());
        assertTrue(recognizer.getSpearPerformanceData().getRealTimeRatio() >= 0);
    }

    @Test
    public void inputAudioAndResultsAreSavedAndFlushed() throws Exception {
        // With no grammar set, each output option returns -1 and the storage location is empty.
        assertEquals(-1, recognizer.saveRecognizerInputAudio(true));
        assertEquals(-1, recognizer.saveRecognizerResult(true));
        assertEquals(-1, recognizer.setRecognizerResultFileName("saved"));
        assertEquals(-1, recognizer.flushBuffer());
        assertEquals("", recognizer.getRecognizerResultStorageLocation());

        recognizer.setCommandListGrammar(turnOrStop());
        recognizer.saveRecognizerInputAudio(true);
        recognizer.saveRecognizerResult(true);
        recognizer.setRecognizerResultFileName("saved");
        recognizer.startListening(false);
        events.next("start");
        String first = recognizer.getRecognizerResultStorageLocation();
        // The location is the audio folder plus saved_ plus a suffix.
        assertTrue(first, first.startsWith(StoragePaths.getAudioDir() + File.separator + "saved_"));

        byte[] turnLeft = speech("turn left");
        feed(recognizer::transcribeAudioData, turnLeft);
        assertEquals("commit:LEFT", events.next("commit"));
        Thread.sleep(1100); // file names resolve to the second
        // flushBuffer moves output to a new file. The silent block sends audio through, and the
        // loop waits up to 10 s for the location to change.
        assertEquals(0, recognizer.flushBuffer());
        feed(recognizer::transcribeAudioData, new byte[2048]);
        long end = System.currentTimeMillis() + 10000;
        while (recognizer.getRecognizerResultStorageLocation().equals(first) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        String second = recognizer.getRecognizerResultStorageLocation();
        assertNotEquals(first, second);

        byte[] stop = speech("stop");
        feed(recognizer::transcribeAudioData, stop);
        assertEquals("commit:STOP", events.next("commit"));
        recognizer.stopListening();
        assertEquals("stop", events.next("stop"));

        byte[] saved = Files.readAllBytes(new File(first).toPath());
        // The first file begins with exactly the turn left bytes that were fed, and its .hyp file
        // begins with (turn left, .
        assertArrayEquals(turnLeft, Arrays.copyOf(saved, turnLeft.length));
        assertTrue(new String(Files.readAllBytes(new File(first + ".hyp").toPath())).startsWith("(turn left, "));
        // The second file also holds the silent block, so it is at least as long as the stop
        // audio.
        assertTrue(new File(second).length() >= stop.length);
        assertTrue(new String(Files.readAllBytes(new File(second + ".hyp").toPath())).startsWith("(stop, "));
    }

    @Test
    public void configUpdatesReachLaterRecognizersAndWarnOnAnFstGrammar() throws Exception {
        recognizer.setFstGrammar("transcription.jsgf", false);
        BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
        // Updating the config while an FST grammar is set reports a status beginning with
        // Warning!; the poll waits up to 30 s.
        SpearSdkApi.getInstance().updateSpearConfig(new String[]{"--g2p-nbest=2"}, statuses::add);
        assertTrue(statuses.poll(30, TimeUnit.SECONDS).startsWith("Warning!"));

        try {
            // Entries must have the form --key=value, and the error message names the bad entry.
            SpearLibrary.updateConfig(new String[]{"g2p-nbest"});
            fail("an entry without --key=value was taken");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("g2p-nbest"));
        }

        // n-best=3 reaches only recognizers created afterwards. Events joins alternatives with |,
        // so the commit starts with LEFT| .
        SpearLibrary.updateConfig(new String[]{"--n-best=3"});
        try {
            createRecognizer();
            recognizer.setCommandListGrammar(turnOrStop());
            recognizer.transcribeAudioFile(speechFile("turn left"));
            assertTrue(events.next("commit").startsWith("commit:LEFT|"));
        } finally {
            // Restores n-best 1 even when an assertion fails, so later tests get single results.
            SpearLibrary.updateConfig(new String[]{"--n-best=1"});
        }
    }
}
