/*
 * Drives the SDK's wake-up object end to end: before each test a new one is taken from the
 * SpearSdkApi singleton, and the test's Events collector is subscribed to it under id 1. Each test
 * then initialises it with a phrase or a model file, feeds it a file or audio data, and reads the
 * callbacks back in order as strings such as start, wakeup:1 and stop. Init and listening calls
 * report success as 0.
 */
package com.elvivex.spearnative;

import com.elvivex.spearnative.SpearTestSupport.Events;
import com.elvivex.spearnative.SpearTestSupport.Session;
import com.elvivex.spearnative.spear.api.SpearSdkApi;
import com.elvivex.spearnative.spear.api.SpearWakeUp;
import com.elvivex.spearnative.spear.api.UnInitializeException;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static com.elvivex.spearnative.SpearTestSupport.feed;
import static com.elvivex.spearnative.SpearTestSupport.speech;
import static com.elvivex.spearnative.SpearTestSupport.speechFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Wake-up from SpearSdkApi on the keyword-spotting stand-in.
 */
public class WakeUpTest {
    @ClassRule
    public static final Session SESSION = new Session();
    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own collector
     * and no events leak between tests.
     */
    private final Events events = new Events();
    private SpearWakeUp wakeUp;

    @Before
    public void createWakeUp() throws UnInitializeException {
        wakeUp = SpearSdkApi.getInstance().createSpearWakeUp();
        wakeUp.subscribeSpearWakeUpListener(1, events);
    }

    @Test
    public void wakeWordIsFoundOnceInAFile() throws Exception {
        assertEquals(0, wakeUp.initWithWakeWord("hey computer"));
        // Transcribing a file needs no startListening call, yet it still emits start, the wakeup
        // and stop.
        assertEquals(0, wakeUp.transcribeAudioFile(speechFile("hello there", "hey computer", "what time is it")));
        assertEquals("start", events.next("start"));
        assertEquals("wakeup:1", events.next("wakeup"));
        assertEquals("stop", events.next("stop"));
        // No further event within 200 ms shows that the phrase, spoken once, woke the listener
        // only once.
        assertNull(events.queue.poll(200, TimeUnit.MILLISECONDS));
        assertNotEquals(0f, events.lastWakeUp.getDeviation(), 0f);
    }

    @Test
    public void wakeUpModelFileFindsEachOfItsPhrasesInAudioData() throws Exception {
        String packaged = new String(Files.readAllBytes(new File(SESSION.packageDir, "SPEAR-WakeUp/models/wakeup.kws").toPath()));
        File model = File.createTempFile("wakeup", ".kws");
        // The model holds the packaged content twice, with the phrase swapped in the second copy.
        // Open sesame therefore matches entry 2 and hey computer matches entry 1, and they are
        // reported in the order spoken.
        Files.write(model.toPath(), (packaged + packaged.replace("hey computer", "open sesame")).getBytes());
        assertEquals(0, wakeUp.initWithFst(model.getPath()));
        assertEquals(0, wakeUp.startListening(false));
        events.next("start");
        wakeUp.transcribeAudioData(speech("open sesame", "hey computer"));
        assertEquals("wakeup:2", events.next("wakeup"));
        assertEquals("wakeup:1", events.next("wakeup"));
        assertEquals(0, wakeUp.stopListening());
        assertEquals("stop", events.next("stop"));
    }

    @Test
    public void destroyStopsAWakeUpThatListens() throws Exception {
        wakeUp.initWithWakeWord("hey computer");
        assertEquals(0, wakeUp.startListening(false));
        assertEquals("start", events.next("start"));
        wakeUp.onDestroy();
        assertEquals("stop", events.next("stop"));
    }

    @Test
    public void speechWithoutThePhraseWakesNothing() throws Exception {
        wakeUp.initWithWakeWord("hello robot");
        wakeUp.transcribeAudioFile(speechFile("hello there", "what time is it"));
        // Polling the raw queue instead of events.next checks that stop follows start directly,
        // with no wakeup between them.
        assertEquals("start", events.queue.poll(60, TimeUnit.SECONDS));
        assertEquals("stop", events.queue.poll(60, TimeUnit.SECONDS));
    }

    @Test
    public void emptyWakeWordOrMissingModelFileIsRefused() {
        // Listening before any init is refused with -1.
        assertEquals(-1, wakeUp.startListening(false));
        for (String mistake : new String[]{"", "missing"}) {
            try {
                if (mistake.isEmpty()) {
                    wakeUp.initWithWakeWord(mistake);
                } else {
                    wakeUp.initWithFst(new File(SESSION.packageDir, mistake).getPath());
                }
                fail("accepted: '" + mistake + "'");
            } catch (UnInitializeException expected) {
            }
        }
    }

    @Test
    public void savedResultsHoldRetvalAndDeviation() throws Exception {
        wakeUp.initWithWakeWord("hey computer");
        wakeUp.saveRecognizerResult(true);
        // Saving and the file name are set before startListening, and the storage location is read
        // once listening has started.
        wakeUp.setRecognizerResultFileName("wakeup");
        wakeUp.startListening(false);
        events.next("start");
        String saved = wakeUp.getRecognizerResultStorageLocation();
        feed(wakeUp::transcribeAudioData, speech("hey computer"));
        events.next("wakeup");
        wakeUp.stopListening();
        events.next("stop");

        String hypothesis = new String(Files.readAllBytes(new File(saved + ".hyp").toPath()));
        // The .hyp file holds one pair: the matched phrase number 1 and a signed decimal
        // deviation, possibly with an exponent.
        assertTrue(hypothesis, hypothesis.matches("\\(1, -?[0-9.E-]+\\)"));
    }
}
