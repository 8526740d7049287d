/*
 * Checks how SpeechProcessor splits a raw file into buffers for the recognizer. An inline
 * recognizer only records the buffer lengths and signals when stop is called.
 */
package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.recognizer.util.Mode;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SpeechProcessorTest {

    @Test
    public void theLastShortReadOfAFileIsDecodedAlone() throws Exception {
        final List<Integer> lengths = new CopyOnWriteArrayList<>();
        final CountDownLatch stopped = new CountDownLatch(1);
        Recognizer decoder = new Recognizer() {
            @Override
            public Mode getMode() {
                return null;
            }

            @Override
            public void process(short[] buffer) {
                lengths.add(buffer.length);
            }

            @Override
            public void stop() {
                stopped.countDown();
            }

            @Override
            public void setWakeUpListener(WakeUpListener wakeUpListener) {
            }

            @Override
            public void setGrammar(Grammar grammar) {
            }

            @Override
            public void setSecondaryListener(RecognizerListener listener) {
            }
        };
        File file = File.createTempFile("samples", ".raw");
        // 2004 zero bytes make 1002 16-bit samples: one full buffer of 1000, then the 2 left over.
        // Those 2 are handed on as a buffer of length 2 rather than padded.
        Files.write(file.toPath(), new byte[2004]);

        new SpeechProcessor(decoder, null).transcribeFile(file);
        // The latch opens when the processor calls stop after the file, and only then are the
        // lengths checked.
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        assertEquals("[1000, 2]", lengths.toString());
    }
}
