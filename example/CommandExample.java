/*
 * Runs a command recognizer over one raw audio file and prints each recognized command. The
 * program first initializes the SDK from the package folder given as the first argument. Two
 * CountDownLatches order the steps: main waits on the first until onSpearInitComplete fires, and
 * on the second until onStopListening reports the file done. The SDK is destroyed only after that.
 * Each commit prints the first transcription, which is the mapped value that mapCommands assigns
 * to the spoken phrase.
 */
import com.elvivex.spearnative.RegistrationMode;
import com.elvivex.spearnative.TamTranscriptionPair;
import com.elvivex.spearnative.spear.api.RecognitionListener;
import com.elvivex.spearnative.spear.api.SpearInitListener;
import com.elvivex.spearnative.spear.api.SpearSdkApi;
import com.elvivex.spearnative.spear.api.SpeechRecognizer;
import com.elvivex.spearnative.speechType.commands.api.CommandList;
import com.elvivex.spearnative.speechType.commands.model.CommandsFileData;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.LogManager;

/**
 * Recognizes spoken commands in a .raw file (16 kHz, 16-bit mono, little-endian) and prints them.
 * Arguments: a language package folder (holding SPEAR-ASR and SPEAR-WakeUp) and the .raw file.
 */
public class CommandExample {
    public static void main(String[] args) throws Exception {
        // Silences java.util.logging, through which the SDK logs every audio buffer.
        LogManager.getLogManager().reset();
        SpearSdkApi spear = SpearSdkApi.getInstance();
        CountDownLatch initialized = new CountDownLatch(1);
        // Subscribes before initialize so the completion callback cannot arrive unheard. The 1 is
        // the id the subscription is kept under.
        spear.subscribeSpearInitEvent(1, new SpearInitListener() {
            @Override
            public void onSpearInitComplete(RegistrationMode registrationMode) {
                System.out.println("initialized: " + registrationMode);
                initialized.countDown();
            }

            @Override
            public void onSpearInitError(Throwable t) {
                t.printStackTrace();
                // Exits on failure, since main would otherwise wait on the latch forever.
                System.exit(1);
            }
        });
        spear.initialize(args[0]);
        // createSpeechRecognizer needs a completed initialization, so main blocks here until the
        // callback counts down.
        initialized.await();

        SpeechRecognizer recognizer = spear.createSpeechRecognizer();
        CountDownLatch finished = new CountDownLatch(1);
        recognizer.subscribeRecognitionListener(1, new RecognitionListener() {
            @Override
            public void onCommitResult(TamTranscriptionPair[] results) {
                // Prints only the best result; other pairs in the array are ignored.
                System.out.println("command: " + results[0].transcription);
            }

            @Override
            public void onStopListening() {
                // This is the only place finished is counted down, so an error without a stop
                // leaves main waiting.
                finished.countDown();
            }

            @Override
            public void onStartListening() {
            }

            @Override
            public void onRecognitionError(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onIntermediateResult(TamTranscriptionPair[] results) {
            }
        });
        recognizer.setCommandListGrammar(new CommandList() {
            @Override
            public String[] getCommandList() {
                // $direction names a label whose alternatives come from getGrammarLabels.
                return new String[]{"turn $direction", "stop"};
            }

            @Override
            public Map<String, String[]> getGrammarLabels() {
                // The | separates alternatives, so $direction expands to left or right, giving the
                // phrases turn left and turn right.
                return Collections.singletonMap("direction", new String[]{"left|right"});
            }

            @Override
            public Map<String, String> mapCommands() {
                // Keys are the expanded spoken phrases, and values are what a commit reports in
                // their place.
                Map<String, String> commands = new HashMap<>();
                commands.put("turn left", "LEFT");
                commands.put("turn right", "RIGHT");
                commands.put("stop", "STOP");
                return commands;
            }

            @Override
            public CommandsFileData getCommandsFileData() {
                // Null means the commands come from getCommandList, not from a commands file.
                return null;
            }
        });
        // Transcription runs on SDK threads, and its results reach the listener above.
        recognizer.transcribeAudioFile(new File(args[1]));
        finished.await();
        spear.destroy();
    }
}
