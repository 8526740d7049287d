/*
 * Tests listening through the microphone path, where FileMicrophoneProvider plays the file named
 * in a system property in real time. A class-wide Session initializes the SDK once for both tests.
 * Each test points the property at generated speech, starts listening, and reads results from an
 * Events queue. The checks cover commits, volume while listening and -1 afterwards, forced stop,
 * refusal by a recognizer with no grammar, and wake-phrase detection.
 */
package com.elvivex.spearnative;

import com.elvivex.spearnative.SpearTestSupport.Events;
import com.elvivex.spearnative.SpearTestSupport.Session;
import com.elvivex.spearnative.spear.api.SpearSdkApi;
import com.elvivex.spearnative.spear.api.SpearWakeUp;
import com.elvivex.spearnative.spear.api.SpeechRecognizer;
import com.elvivex.spearnative.stubs.FileMicrophoneProvider;

import org.junit.ClassRule;
import org.junit.Test;

import static com.elvivex.spearnative.SpearTestSupport.commandList;
import static com.elvivex.spearnative.SpearTestSupport.speechFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Listening on the microphone, here the stand-in that plays a file in real time.
 */
public class MicrophoneTest {

    @ClassRule
    public static final Session SESSION = new Session();

    private static void speakIntoMicrophone(String... sentences) throws Exception {
        // Set before startListening, so the microphone opened there plays these sentences.
        System.setProperty(FileMicrophoneProvider.FILE_PROPERTY, speechFile(sentences).getPath());
    }

    @Test
    public void listeningGivesCommitsAndStopsWithTheVolume() throws Exception {
        SpearSdkApi api = SpearSdkApi.getInstance();
        SpeechRecognizer recognizer = api.createSpeechRecognizer();
        Events events = new Events();
        recognizer.subscribeRecognitionListener(1, events);
        recognizer.setCommandListGrammar(commandList(null, "turn left|stop"));

        speakIntoMicrophone("turn left", "stop");
        // 0 means listening has started.
        assertEquals(0, recognizer.startListening(true));
        // Samples the volume every 20 ms for 2 s, because a single reading could fall in the
        // silence padding around the speech.
        int loudest = 0;
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            loudest = Math.max(loudest, api.getVolume());
            Thread.sleep(20);
        }
        assertTrue("volume " + loudest, loudest > 0);
        assertEquals("commit:LEFT", events.next("commit"));
        assertEquals("commit:STOP", events.next("commit"));
        assertEquals(0, recognizer.stopListening());
        assertEquals("stop", events.next("stop"));
        // Once listening has stopped, getVolume reports -1.
        assertEquals(-1, api.getVolume());

        assertEquals(0, recognizer.startListening(true));
        assertEquals("start", events.next("start"));
        // forceStopListening also returns 0 and ends with a stop event.
        assertEquals(0, recognizer.forceStopListening());
        assertEquals("stop", events.next("stop"));

        // A new recognizer has no grammar, so startListening refuses with -1 and nothing starts.
        assertEquals(-1, api.createSpeechRecognizer().startListening(true));
        assertEquals(-1, api.getVolume());
    }

    @Test
    public void wakeUpListensForItsPhrase() throws Exception {
        SpearWakeUp wakeUp = SpearSdkApi.getInstance().createSpearWakeUp();
        Events events = new Events();
        wakeUp.subscribeSpearWakeUpListener(1, events);
        wakeUp.initWithWakeWord("hey computer");

        speakIntoMicrophone("hello there", "hey computer");
        assertEquals(0, wakeUp.startListening(true));
        // The first sentence raises no wake-up; the wake phrase gives a result with retval 1.
        assertEquals("wakeup:1", events.next("wakeup"));
        assertEquals(0, wakeUp.stopListening());
        assertEquals("stop", events.next("stop"));
    }
}
