/*
 * Holds the sample-buffer queues tied to one AudioTask: a pending queue, plus a list of output
 * queues that starts out holding only a default queue.
 */
package com.elvivex.spearnative.audio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

public class AsyncAudioBuffer {
    private static final Logger LOG = Logger.getLogger(AsyncAudioBuffer.class.getName());

    private LinkedBlockingQueue<short[]> pendingQueue;
    private AudioTask audioTask;
    /**
     * When true, the owning AudioTask's getSubscribers returns this object's queues list instead
     * of its own subscriber list.
     */
    boolean useCustomSubscribers = false;
    private LinkedBlockingQueue<short[]> defaultQueue;
    protected List<LinkedBlockingQueue<short[]>> queues;

    private boolean stopped;
    private Thread workerThread = null;
    private Thread secondaryThread = null;

    public AsyncAudioBuffer(AudioTask audioTask) {
        this.pendingQueue = new LinkedBlockingQueue<>();
        defaultQueue = new LinkedBlockingQueue<>();
        queues = new ArrayList<>();
        // The default queue is in the list from construction, so the list is never empty at first.
        queues.add(defaultQueue);
        this.audioTask = audioTask;
        stopped = false;
    }
}
