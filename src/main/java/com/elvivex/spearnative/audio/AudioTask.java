package com.elvivex.spearnative.audio;

import com.elvivex.spearnative.audio.micstate.ListenerRegistry;
import com.elvivex.spearnative.fileBrowser.AudioThreadRunnable;
import com.elvivex.spearnative.recognizer.VolumeMonitor;
import com.elvivex.spearnative.recognizer.util.SampleRate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * This class is responsible for capturing the audio stream. Reading and publishing to the subscribers.
 * <p/>
 *
 */
public class AudioTask {
    public final static int SAMPLE_RATE = 16000; //16kHz is the default for SPEAR
    private static final Logger LOG = Logger.getLogger(AudioTask.class.getName());
    private final int framesPerChunk = 256;
    //add new subscribers to me!
    private List<LinkedBlockingQueue<short[]>> subscribers = new ArrayList<>();
    private Thread recordingThread;
    private AudioThreadRunnable recordingTask;
    private TargetDataLine line;
    private int blockSize;
    private AsyncAudioBuffer asyncAudio;

    public AsyncAudioBuffer getAsyncAudio() {
        return asyncAudio;
    }

    public interface OnMicStateChangeListener {
        void onStateChange(AudioTask.MicState state);
    }

    /**
     * This constant define the specific state of the MIC
     */
    public static enum MicState {
        PHONE,
        HEADSET,
        BLUETOOTH
    }

    protected int lastState = -1;
    /**
     * This variable will contain information about the state of Mic device. So if value is -1 then the state is undefined.
     */
    private int micState = -1;

    private ListenerRegistry micStateListener;
    private AUDIO_DEVICE activeDevice = AUDIO_DEVICE.AUDIO_DEVICE_DEFAULT;

    /**
     * The meter is bound to this task and is started and stopped together with the recording
     * thread.
     */
    private VolumeMonitor volumeMeter = new VolumeMonitor(this);

    /**
     * add a subscriber to the audio stream. This subscriber will receive the audio stream buffer.
     *
     *
     * @param queue
     */
    public synchronized void addSubscriber(LinkedBlockingQueue<short[]> queue) {
        // A queue that is already subscribed is ignored, so each chunk reaches a queue only once.
        if (subscribers.contains(queue) == false) {
            subscribers.add(queue);
        }
    }

    public List<LinkedBlockingQueue<short[]>> getRealSubs() {
        return subscribers;
    }

    /**
     * When useCustomSubscribers is set, this returns the buffer's queues, but send() always
     * delivers to the list filled by addSubscriber.
     */
    public List<LinkedBlockingQueue<short[]>> getSubscribers() {
        if (asyncAudio.useCustomSubscribers) {
            return asyncAudio.queues;
        } else return subscribers;
    }


    /**
     * Remove a subscriber from the list of subscribers.
     *
     * @param queue
     */
    public synchronized void removeSubscriber(LinkedBlockingQueue<short[]> queue) {
        if (subscribers.contains(queue)) {
            subscribers.remove(queue);
        }
    }

    public AudioTask() {
        // 2048 is only the initial block size; initAudioLine replaces it with the line's minimum
        // buffer size whenever that size is reported.
        this(2048);
    }

    public AudioTask(int blocksize) {
        blockSize = blocksize;
        asyncAudio = new AsyncAudioBuffer(this);
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * Send the audio buffer to all the subsribers.
     *
     *
     * @param buffer
     */
    public synchronized void send(short[] buffer) {
        // Every subscriber receives the same array instance, so a consumer that changes it is
        // changing it for all of them.
        for (LinkedBlockingQueue<short[]> subscriber : this.subscribers) {
            subscriber.add(buffer);
        }
    }

    /**
     * Check if the audio thread is recording audio.
     *
     * @return
     */
    public boolean isRecording() {
        // Recording is judged only by the thread reference, which stop() clears after the join.
        if (recordingThread != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops the recording thread.
     */
    public void stop() {
        if (recordingThread != null && recordingTask != null) {
            // The task is flagged done before the join so the thread can leave its loop. The
            // reference is cleared only after the thread has ended; an interrupted join keeps it,
            // and the interrupt.
            recordingTask.setDone(true);
            try {
                recordingThread.join();
                recordingThread = null;
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        volumeMeter.stop();
    }

    /**
     * This method is responsible for starting the audio input stream reading thread
     *
     * @throws IllegalStateException if no capture line for the format can be opened
     */
    public void start(ListenerRegistry micListener) {
        micStateListener = micListener;
        // A running thread is stopped first, so only one thread ever reads the line.
        if (recordingThread != null) {
            stop();
        }

        // The line has to be ready before the runnable is built, because the runnable is handed
        // the line.
        initAudioLine();

        recordingTask = new AudioThreadRunnable(this, blockSize);
        recordingTask.setDone(false);
        recordingThread = new Thread(recordingTask.buildRunnable(line));
        recordingThread.setName("Microphone Thread");
        recordingThread.start();

        volumeMeter.start();
    }

    /**
     * This method is responsible for opening the data line for the audio capturing.
     */
    private void initAudioLine() {
        try {
            LOG.log(Level.INFO, "Initializing audio at " + SAMPLE_RATE + "Hz");

            // 16 kHz, 16-bit, mono, signed, little-endian: 2 bytes per frame, which is 32000 bytes
            // per second.
            AudioFormat audioFormat = new AudioFormat(
                    SAMPLE_RATE, // sample rate
                    16, // bits of one sample
                    1, // number of channels
                    true, // signed or not
                    false // little endian or not
            );

            DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
            // -1 means the minimum size is unspecified, and in that case the current block size is
            // kept.
            int bufferSize = info.getMinBufferSize();
            if (bufferSize != -1) {
                setBlockSize(bufferSize);
            }

            // An unsupported format is thrown to the caller of start, and no recording starts.
            if (!AudioSystem.isLineSupported(info)) {
                throw new IllegalStateException("Line not supported");
            }

            // The line is fetched once and reused across restarts, and it is opened only if it is
            // not already open.
            if (line == null) {
                line = (TargetDataLine) AudioSystem.getLine(info);
            }

            if (line.isOpen() == false) {
                // The line buffer holds five blocks, so a 2048-byte block gives 10240 bytes.
                line.open(audioFormat, this.blockSize * 5);
            }
        } catch (LineUnavailableException e) {
            LOG.log(Level.SEVERE, "TargetLine is not available", e);
            throw new IllegalStateException("TargetLine is not available", e);
        }

    }


    /**
     * Return the current set sample rate of the SDK
     *
     * @return
     */
    public SampleRate getSampleRate() {
        // This always reports 16 kHz, which matches SAMPLE_RATE used to open the line.
        return SampleRate._16000;
    }

    /**
     * Return the current RMS value
     *
     * @return
     */
    public int getVolume() {
        return volumeMeter.getVolume();
    }

    /**
     * Return the currently active audio device
     * @return
     */
    public AUDIO_DEVICE getActiveRecordingDevice() {
        return activeDevice;
    }

    /**
     * This method returns the device state:
     *      PHONE - The default audio device is activated now.
     *      HEADSET - This state is only when the Headset is plugged in the device.
     * @return The enumeration with the current Mic state in the device.
     */
    public MicState getMicState(){
        // Only micState 1 maps to HEADSET. Every other value, including the undefined -1, maps to
        // PHONE, and BLUETOOTH is never returned.
        if(micState == 1){
            return MicState.HEADSET;
        }else{
            return MicState.PHONE;
        }
    }
}
