package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.audio.AudioTask;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Monitors the volume of the audio input.
 */
public final class VolumeMonitor {

  private Thread volumeThread = null;
  /**
   * Static and shared by all monitors. It only grows, so the loudest RMS seen becomes 100%.
   */
  private static int volumeScale = 500;
  private boolean enabled = false;

  // audio source and buffer queue
  private final AudioTask audioTask;
  int volume = 0;
  private LinkedBlockingQueue<short[]> volumeQueue = null;
  private boolean stopped = false;
  private final Runnable volumeTask = new Runnable() {
    @Override
    public final void run() {
      volumeQueue.clear();
      // A local reference is kept because stop() nulls the field.
      LinkedBlockingQueue<short[]> queue = volumeQueue;
      while (!stopped) {
        try {
          final short[] buffer = queue.take();

          // Compute RMS
          double sum = 0;
          final int len = buffer.length;

          for (final int val : buffer) {
            // Each square is at most 32768^2 = 1073741824, which fits in an int. The sum is
            // accumulated as a double.
            sum += val * val;
          }

          if (len > 0) {
            // For example, samples 300 and -400 give sqrt(250000/2), which is about 353.
            volume = (int) Math.sqrt(sum / len);
            if (volume >= volumeScale) {
              volumeScale = volume;
            }
            if (volume < 0) {
              volume = 0;
            }
          }
        } catch (InterruptedException ex) {
          // An interrupt from stop() ends the loop.
          stopped = true;
        }
      }
      volumeThread = null;
    }
  };

  /**
   * Construct the VolumeMonitor object.
   *
   * @param audioTask An AudioTask that provides the audio buffers
   */
  public VolumeMonitor(AudioTask audioTask) {
    this.audioTask = audioTask;
    this.volumeQueue = null;
  }

  /**
   * Start volume thread
   */
  public final void start() {
    // Restarting stops the old thread and replaces its queue, so only one subscriber per monitor
    // exists.
    if (volumeThread != null) {
      stop();
    }

    if (volumeQueue != null) {
      audioTask.removeSubscriber(volumeQueue); // remove old subscriber
      volumeQueue.clear();
    }

    volumeQueue = new LinkedBlockingQueue<short[]>();
    audioTask.addSubscriber(volumeQueue);  // add new subscriber

    volume = 0;
    stopped = false;
    volumeThread = new Thread(volumeTask, "Volume handler Thread");
    volumeThread.start();
  }

  /**
   * Stops the Volume thread
   */
  public final void stop() {
    stopped = true;
    if (volumeThread != null) {
      try {
        volumeThread.interrupt();
        volumeThread.join();
      }
      catch (InterruptedException | NullPointerException ex) {
        // either thread.join() was interrupted or thread was already stopped
      }
    }

    audioTask.removeSubscriber(volumeQueue);  // remove old subscriber
    volumeQueue = null;

    // -1 marks the monitor as stopped and is returned as-is by getVolume.
    volume = -1;
  }

  /**
   * get the volume
   *
   * @return volume as a percentage (0-100), or -1
   */
  public final int getVolume() {
    int r;
    if (volume == -1) {
      r = -1;
    }
    else if (volume >= volumeScale) {
      r = 100;
    }
    else {
      // For example, volume 250 with scale 500 gives 50.
      float vol = (float) volume / volumeScale;
      r = Math.round(vol * 100);
    }
    return r;
  }
}
