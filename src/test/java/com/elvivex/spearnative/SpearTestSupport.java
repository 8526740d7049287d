package com.elvivex.spearnative;

import com.elvivex.spearnative.spear.api.RecognitionListener;
import com.elvivex.spearnative.spear.api.SpearInitListener;
import com.elvivex.spearnative.spear.api.SpearSdkApi;
import com.elvivex.spearnative.spear.api.SpearWakeUpListener;
import com.elvivex.spearnative.spear.api.VadListener;
import com.elvivex.spearnative.speechType.commands.api.CommandList;
import com.elvivex.spearnative.speechType.commands.model.CommandsFileData;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.LogManager;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * What the tests share: a copy of the stand-in language package, speech made with espeak-ng and
 * sox, initialization, a command list, and a listener that records every event as text.
 */
public final class SpearTestSupport {

    static {
        // The SDK logs every audio buffer; on the console that slows the runs enough to hide races.
        LogManager.getLogManager().reset();
    }

    private SpearTestSupport() {
    }

    /** A fresh copy of stubs/package, since initialize(String) rewrites its configs in place. */
    public static File packageCopy() throws IOException {
        Path source = Paths.get("stubs", "package");
        Path target = Files.createTempDirectory("spear-package");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path copy = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }

    /** Runs initialize(packageDir) and returns the completion's mode, or throws the init error. */
    public static RegistrationMode initialize(String packageDir) throws Throwable {
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        SpearSdkApi api = SpearSdkApi.getInstance();
        api.subscribeSpearInitEvent(-1, new SpearInitListener() {
            @Override
            public void onSpearInitComplete(RegistrationMode registrationMode) {
                outcome.add(registrationMode);
            }

            @Override
            public void onSpearInitError(Throwable t) {
                outcome.add(t);
            }
        });
        api.initialize(packageDir);
        Object result = outcome.poll(60, TimeUnit.SECONDS);
        api.unsubscribeSpearInitEvent(-1);
        assertNotNull("initialization did not finish", result);
        if (result instanceof Throwable) {
            throw (Throwable) result;
        }
        return (RegistrationMode) result;
    }

    /** As a class rule: SpearSdkApi initialized from a package copy, and destroyed after the class. */
    public static final class Session extends ExternalResource {
        public File packageDir;

        @Override
        protected void before() throws Throwable {
            packageDir = packageCopy();
            initialize(packageDir.getPath());
        }

        @Override
        protected void after() {
            SpearSdkApi.getInstance().destroy();
        }
    }

    /** The commands, or the commands file, with the label $dir (left|right); "turn left", "turn
     * right" and "stop" are mapped to LEFT, RIGHT and STOP. */
    public static CommandList commandList(final CommandsFileData file, final String... commands) {
        return new CommandList() {
            @Override
            public String[] getCommandList() {
                return commands;
            }

            @Override
            public Map<String, String> mapCommands() {
                Map<String, String> mapping = new HashMap<>();
                mapping.put("turn left", "LEFT");
                mapping.put("turn right", "RIGHT");
                mapping.put("stop", "STOP");
                return mapping;
            }

            @Override
            public CommandsFileData getCommandsFileData() {
                return file;
            }

            @Override
            public Map<String, String[]> getGrammarLabels() {
                return Collections.singletonMap("dir", new String[]{"left|right"});
            }
        };
    }

    /** Speech of each sentence, 16 kHz 16-bit mono little-endian, with silence around each; sox's
     * -R makes its dither, and so the audio, the same on every run. */
    public static byte[] speech(String... sentences) throws IOException, InterruptedException {
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        for (String sentence : sentences) {
            Process process = new ProcessBuilder("sh", "-c",
                    "espeak-ng --stdout \"$0\" | sox -R -t wav - -r 16000 -b 16 -c 1 -e signed-integer -t raw - pad 0.5 1",
                    sentence).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try (InputStream in = process.getInputStream()) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    audio.write(chunk, 0, n);
                }
            }
            assertEquals("espeak-ng | sox failed", 0, process.waitFor());
        }
        return audio.toByteArray();
    }

    /** Hands audio to transcribeAudioData in blocks of 2048 bytes, as a stream would. */
    public static void feed(Consumer<byte[]> transcribeAudioData, byte[] audio) {
        for (int offset = 0; offset < audio.length; offset += 2048) {
            transcribeAudioData.accept(Arrays.copyOfRange(audio, offset, Math.min(audio.length, offset + 2048)));
        }
    }

    /** The speech of the sentences in a new .raw file. */
    public static File speechFile(String... sentences) throws IOException, InterruptedException {
        File file = File.createTempFile("speech", ".raw");
        Files.write(file.toPath(), speech(sentences));
        return file;
    }

    /** Records each event as text: "start", "stop", "commit:a|b", "intermediate:a", "vad:SPEECH",
     * "error:message" and "wakeup:retval". */
    public static class Events implements RecognitionListener, VadListener, SpearWakeUpListener {
        public final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        public volatile SpearWakeUpResult lastWakeUp;

        /** The next event that starts with prefix, skipping others; null after 60 seconds. */
        public String next(String prefix) throws InterruptedException {
            long end = System.currentTimeMillis() + 60000;
            for (String event; (event = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            return null;
        }

        @Override
        public void onStartListening() {
            queue.add("start");
        }

        @Override
        public void onStopListening() {
            queue.add("stop");
        }

        @Override
        public void onRecognitionError(Throwable t) {
            queue.add("error:" + t.getMessage());
        }

        @Override
        public void onCommitResult(TamTranscriptionPair[] pairs) {
            queue.add("commit:" + join(pairs));
        }

        @Override
        public void onIntermediateResult(TamTranscriptionPair[] pairs) {
            queue.add("intermediate:" + join(pairs));
        }

        @Override
        public void onVadResult(TamVadPair pair) {
            queue.add("vad:" + pair.flag);
        }

        @Override
        public void onStartWakeUpListening() {
            queue.add("start");
        }

        @Override
        public void onStopWakeUpListening() {
            queue.add("stop");
        }

        @Override
        public void onCommitResult(SpearWakeUpResult result) {
            lastWakeUp = result;
            queue.add("wakeup:" + result.getRetval());
        }

        private static String join(TamTranscriptionPair[] pairs) {
            StringBuilder text = new StringBuilder();
            for (TamTranscriptionPair pair : pairs) {
                text.append(text.length() > 0 ? "|" : "").append(pair.transcription);
            }
            return text.toString();
        }
    }
}
